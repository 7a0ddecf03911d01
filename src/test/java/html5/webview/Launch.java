/*
 * Starts the app the way the home screen does: it asks the package manager for the package's
 * launch intent, loads the activity class that intent names, and builds a Robolectric controller
 * for it. The test runs that activity through its full start-up and prints its class and the URL
 * its web view last loaded.
 */
package html5.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the home screen does: its launch intent, then the activity that it names. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  /**
   * Returns the controller before any lifecycle step, so callers pick how far to drive it. A
   * package with no launch intent gives a null intent and so a NullPointerException here.
   */
  static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
    final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("apk.blocksmash");
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
            .asSubclass(Activity.class), intent);
  }

  @Test
  public void start() throws ClassNotFoundException {
    final Activity activity = launch().setup().get();
    System.out.println(activity.getClass().getName());
    System.out.println(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
  }
}
