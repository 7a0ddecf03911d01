/*
 * Drives WebviewActivity through Robolectric and checks what it shows and does. Most tests write
 * keys into the package's meta-data bundle and then launch the activity, because the activity
 * reads those settings when it starts. Puts made earlier in a test are still there for later
 * launches in the same test. Dialogs are fetched as the latest one shown, and each button click
 * idles the main looper so its effects are done before the test asserts on them.
 */
package html5.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
  /**
   * immersive() needs all six of these flags set, so losing any one of them fails the check.
   */
  private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN;

  /**
   * Hands back the installed package's live meta-data bundle, so a put here changes what the next
   * launch reads.
   */
  private static Bundle meta() {
    return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo("apk.blocksmash").applicationInfo.metaData;
  }

  /**
   * Runs the whole setup lifecycle and returns a new activity on every call.
   */
  private static Activity started() throws Exception {
    return Launch.launch().setup().get();
  }

  private static WebView webView(final Activity activity) {
    return activity.findViewById(R.id.webview);
  }

  private static boolean immersive(final Activity activity) {
    return (activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE) == IMMERSIVE;
  }

  /**
   * Idling the looper lets work posted by the click, such as dismissing the dialog and running its
   * listener, finish before the caller checks the result.
   */
  private static AlertDialog click(final AlertDialog dialog, final int button) {
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  /**
   * Expects the dialog's custom view container to hold the prompt's EditText as its first child,
   * and casts it to EditText.
   */
  private static EditText promptInput(final AlertDialog dialog) {
    return (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
  }

  /**
   * The activity keeps the prompt's "Url" in this same preferences file, as the prompt test shows.
   */
  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0);
  }

  @Test
  public void startsFromLaunchIntentAsFullScreenWebView() throws Exception {
    final Activity activity = started();
    assertTrue(activity instanceof WebviewActivity);
    assertTrue(immersive(activity));
    // With no meta-data set, the activity loads the bundled index page with query parameters
    // added.
    assertEquals("file:///android_asset/index.html?sdkver=35&isapk=1",
            shadowOf(webView(activity)).getLastLoadedUrl());
  }

  @Test
  public void startUpSettingsComeFromMetaData() throws Exception {
    final WebviewActivity plain = (WebviewActivity) started();
    // With no meta-data, the text is empty, keep-screen-on is off and DEBUG is false.
    assertEquals("", ((TextView) plain.findViewById(R.id.text)).getText().toString());
    assertEquals(0, plain.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
    assertFalse(plain.DEBUG);
    final WebSettings settings = webView(plain).getSettings();
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    // Clears the UI flags and then gives focus back, to check that regaining focus puts immersive
    // mode back on.
    plain.getWindow().getDecorView().setSystemUiVisibility(0);
    plain.onWindowFocusChanged(true);
    assertTrue(immersive(plain));

    // These are set before the second launch so its start-up reads them. With them the URL comes
    // from load_url and its query gains isdbg=1.
    meta().putString("load_url", "file:///android_asset/game.html");
    meta().putBoolean("fastLibDbg", true);
    meta().putString("text_on_screen", "Loading");
    meta().putBoolean("keep_screen_on", true);
    meta().putBoolean("debug", true);
    final WebviewActivity set = (WebviewActivity) started();
    assertEquals("file:///android_asset/game.html?sdkver=35&isapk=1&isdbg=1",
            shadowOf(webView(set)).getLastLoadedUrl());
    assertEquals("Loading", ((TextView) set.findViewById(R.id.text)).getText().toString());
    assertEquals(FLAG_KEEP_SCREEN_ON, set.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
    assertTrue(set.DEBUG);
  }

  @Test
  public void urlPromptStoresAndLoadsOnlyOnOk() throws Exception {
    meta().putBoolean("edit_text", true);
    meta().putString("default_url", "file:///android_asset/default.html");
    Activity activity = started();
    // With edit_text set, the activity shows the URL prompt and loads nothing yet.
    assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    final AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("file:///android_asset/default.html", promptInput(cancelled).getText().toString());
    // Cancel closes the prompt without storing a URL or loading a page.
    assertFalse(click(cancelled, AlertDialog.BUTTON_NEGATIVE).isShowing());
    assertNull(prefs().getString("Url", null));
    assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

    // commit writes synchronously, so the stored URL is there when the next launch fills the
    // prompt. The stored URL wins over default_url.
    prefs().edit().putString("Url", "file:///android_asset/stored.html").commit();
    activity = started();
    final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("file:///android_asset/stored.html", promptInput(dialog).getText().toString());
    promptInput(dialog).setText("file:///android_asset/typed.html");
    // OK stores the typed text under "Url" and loads that same text.
    click(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals("file:///android_asset/typed.html", prefs().getString("Url", null));
    assertEquals("file:///android_asset/typed.html", shadowOf(webView(activity)).getLastLoadedUrl());
  }

  @Test
  public void httpAuthDialogProceedsOnlyOnOk() throws Exception {
    final WebView webView = webView(started());
    // Slot 0 holds the name and slot 1 the password. Both stay null unless proceed is called.
    final String[] proceeded = new String[2];
    final HttpAuthHandler handler = new HttpAuthHandler() {
      @Override public void proceed(final String name, final String password) {
        proceeded[0] = name;
        proceeded[1] = password;
      }
    };
    // Calling the client directly acts as an auth challenge. Each call opens a new dialog, so the
    // dialog is fetched again after every call.
    shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "host", "realm");
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertFalse(click(dialog, AlertDialog.BUTTON_NEGATIVE).isShowing());
    assertNull(proceeded[0]);

    shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "host", "realm");
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.name)).setText("player");
    ((EditText) dialog.findViewById(R.id.password)).setText("secret");
    // OK passes the two fields' text to proceed and closes the dialog.
    assertFalse(click(dialog, AlertDialog.BUTTON_POSITIVE).isShowing());
    assertEquals("player", proceeded[0]);
    assertEquals("secret", proceeded[1]);
  }

  @Test
  public void onlyFileLinksLoadInTheWebView() throws Exception {
    final WebView webView = webView(started());
    final ShadowWebView shadow = shadowOf(webView);
    // A file URL is handled by the app, which returns true and loads it in the same view. The
    // https URL returns false and loads nothing, so the last loaded URL stays the same.
    assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/next.html"));
    assertEquals("file:///android_asset/next.html", shadow.getLastLoadedUrl());
    assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://localhost/"));
    assertEquals("file:///android_asset/next.html", shadow.getLastLoadedUrl());
  }

  @Test
  public void consoleMessagesAreLoggedUnderFast() throws Exception {
    // The message is logged under tag FAST at debug level, as "message -- From line N of source".
    shadowOf(webView(started())).getWebChromeClient().onConsoleMessage(
            new ConsoleMessage("ready", "file:///android_asset/game.js", 12, ConsoleMessage.MessageLevel.LOG));
    final ShadowLog.LogItem item = ShadowLog.getLogsForTag("FAST").get(0);
    assertEquals(Log.DEBUG, item.type);
    assertEquals("ready -- From line 12 of file:///android_asset/game.js", item.msg);
  }

  @Test
  public void pauseAndResumeReachTheWebView() throws Exception {
    // Covers both skipPauseTimer values. create().start() stops before resume, so the web view's
    // onResume is only seen after controller.resume(). Pause must reach the web view either way.
    for (final boolean skipPauseTimer : new boolean[] {false, true}) {
      meta().putBoolean("skipPauseTimer", skipPauseTimer);
      final ActivityController<? extends Activity> controller = Launch.launch().create().start();
      final ShadowWebView shadow = shadowOf(webView(controller.get()));
      assertFalse(shadow.wasOnResumeCalled());
      controller.resume();
      assertTrue(shadow.wasOnResumeCalled());
      assertFalse(shadow.wasOnPauseCalled());
      controller.pause();
      assertTrue(shadow.wasOnPauseCalled());
    }
  }

  @Test
  public void backFollowsTheSettings() throws Exception {
    final Activity stays = started();
    // With the default settings, neither the back key nor onBackPressed finishes the activity or
    // calls goBack.
    pressBack(stays);
    stays.onBackPressed();
    assertFalse(stays.isFinishing());
    assertEquals(0, shadowOf(webView(stays)).getGoBackInvocations());

    meta().putBoolean("useWebviewBack", true);
    final Activity goesBack = started();
    // Once history is present, the key press and onBackPressed each call goBack once, making two.
    shadowOf(webView(goesBack)).setCanGoBack(true);
    pressBack(goesBack);
    goesBack.onBackPressed();
    assertEquals(2, shadowOf(webView(goesBack)).getGoBackInvocations());
    assertFalse(goesBack.isFinishing());

    // useWebviewBack is reset because the bundle still holds the earlier put. With edit_text on,
    // the back key finishes the activity.
    meta().putBoolean("useWebviewBack", false);
    meta().putBoolean("edit_text", true);
    final Activity finishes = started();
    pressBack(finishes);
    assertTrue(finishes.isFinishing());
  }

  /**
   * Sends a key down and then a key up, a full press.
   */
  private static void pressBack(final Activity activity) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void rotationReachesTheRunningActivity() throws Exception {
    final ActivityController<? extends Activity> controller = Launch.launch().setup();
    final Activity activity = controller.get();
    final Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    // The same instance after the change shows the activity took the new configuration in place
    // and was not recreated.
    assertSame(activity, controller.get());
    assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
  }
}
