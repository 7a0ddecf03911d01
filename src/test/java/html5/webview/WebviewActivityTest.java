package html5.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
  private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN;

  private static Activity started() throws Exception {
    return Launch.launch().setup().get();
  }

  private static WebView webView(final Activity activity) {
    return activity.findViewById(R.id.webview);
  }

  private static boolean immersive(final Activity activity) {
    return (activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE) == IMMERSIVE;
  }

  @Test
  public void startsFromLaunchIntentAsFullScreenWebView() throws Exception {
    final Activity activity = started();
    assertTrue(activity instanceof WebviewActivity);
    assertTrue(immersive(activity));
    assertEquals("file:///android_asset/index.html?sdkver=35&isapk=1",
            shadowOf(webView(activity)).getLastLoadedUrl());
  }
}
