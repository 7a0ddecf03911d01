/*
 * Hosts a full-screen WebView that loads a page named in the app's manifest metadata, or a URL
 * typed into a startup dialog. onCreate reads the metadata bundle once into the flag fields, then
 * either shows the URL dialog or loads the configured page with query parameters, and then sets up
 * WebSettings. The flags later decide how the back key behaves. onPause and onResume read the
 * metadata again to decide whether JavaScript timers are paused. Immersive full-screen mode is
 * applied at creation and again each time the window regains focus.
 */
package html5.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings({"PMD.BeanMembersShouldSerialize",
        "PMD.UseVarargs",
        "PMD.AvoidInstantiatingObjectsInLoops",
        "PMD.OneDeclarationPerLine",
        "PMD.AvoidCatchingThrowable",
        "PMD.SystemPrintln",
        "PMD.AvoidReassigningParameters",
        "PMD.UnusedFormalParameter"})
public class WebviewActivity extends AppCompatActivity {
  private WebView webView;
  // Starts false and is replaced by the "debug" metadata value; when true on KitKat or later,
  // WebView contents debugging is turned on.
  public boolean DEBUG=false;
  // Set from "edit_text" metadata; chooses the startup URL dialog over a direct load, and lets the
  // back key reach the default activity handling.
  private boolean useEditText = false;
  // Set from "useWebviewBack" metadata; when true, the back key steps back in the WebView history.
  private boolean useWebviewBack = false;
  // Set from "fastLibDbg" metadata; adds "&isdbg=1" to the loaded URL.
  private boolean fastLibDbg = false;
  @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableImmersiveMode();
    // Cookie setup failures are swallowed so that startup still reaches setContentView.
    try {
      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.getInstance().acceptCookie();
      CookieManager.setAcceptFileSchemeCookies(true);
    } catch (Throwable throwable) {
      // ignore
    }
    setContentView(R.layout.main);
    webView = findViewById(R.id.webview);

    try {
      // Third-party cookie control needs this WebView instance and exists only from Lollipop on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
      }
    } catch (Throwable throwable) {
      // ignore
    }

    webView.setWebChromeClient(new WebChromeClient() {
      public boolean onConsoleMessage(final ConsoleMessage cmsg) {
        // Routes page console output to logcat under the tag "FAST", with the line number and
        // source of each message.
        Log.d("FAST", cmsg.message() + " -- From line "
                + cmsg.lineNumber() + " of "
                + cmsg.sourceId() );
        return super.onConsoleMessage(cmsg);
      }
    });
    webView.setScrollContainer(false);
    webView.setWebViewClient(new WebViewClient() {
      /**
       * Loads file: URLs in this WebView itself; any other URL is left to the default handling.
       */
      @Override
      public boolean shouldOverrideUrlLoading (final WebView view, final String url)
      {
        try {
          if (url.startsWith("file:")) {
            view.loadUrl (url);
            return true;
          }
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
        return false;
      }
      @Override
      public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                            final String host, final String realm) {

        // Prompts for credentials when a server asks for HTTP authentication; the handler stays
        // pending until one of the buttons is used.
        final AlertDialog.Builder alert = new AlertDialog.Builder(WebviewActivity.this);
        alert.setView(R.layout.authentication_layout);
        alert.setTitle("Insert url");

        // An empty listener is enough here because it is replaced below once the dialog is shown.
        alert.setPositiveButton("Ok", (dialog, whichButton) -> {
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
          // Cancelling the handler makes the WebView give up the authenticated request.
          handler.cancel();
          dialog.cancel();
        });

        final AlertDialog dialog = alert.show();

        final EditText usernameInput = dialog.findViewById(R.id.name);
        final EditText passwordInput = dialog.findViewById(R.id.password);

        // getButton only returns the button after show(), so the real positive-button listener has
        // to be attached at this point.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        b.setOnClickListener(view1 -> {

          // Passes the typed username and password to the pending request.
          handler.proceed(usernameInput.getText().toString(), passwordInput.getText().toString());
          dialog.cancel();
        });

      }
      @Override
      public void onReceivedError(final WebView view, final int errorCode, final String description,
                                  final String failingUrl) {
      }
    });
      
    final WebSettings settings = webView.getSettings();

    // Stays null unless "default_url" metadata exists, and is only used to prefill the startup
    // dialog.
    String defaultUrl = null;
    String url = "file:///android_asset/index.html";
    try {
      // metaData can be absent. Any exception here, including a null bundle, skips the remaining
      // reads and leaves every flag at its default.
      Bundle aBundle = this.getPackageManager().getApplicationInfo(this.getPackageName(),
              PackageManager.GET_META_DATA).metaData;

      final String textOnScreen = aBundle.getString("text_on_screen");
      if (textOnScreen != null) {
        final TextView t = this.findViewById(R.id.text);
        t.setText(textOnScreen);
      }

      // Falls back to the bundled asset page when "load_url" is not set.
      url = aBundle.getString("load_url", url);
      useEditText = aBundle.getBoolean("edit_text", false);
      DEBUG = aBundle.getBoolean("debug", DEBUG);
      useWebviewBack = aBundle.getBoolean("useWebviewBack", false);
      fastLibDbg = aBundle.getBoolean("fastLibDbg", false);
      defaultUrl = aBundle.getString("default_url");

      // getBoolean returns false for a missing key, so the screen is kept on only when the key is
      // present and true.
      if (aBundle.getBoolean("keep_screen_on")) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    if (useEditText) { // Let you edit the URL at startup
      final AlertDialog.Builder alert = new AlertDialog.Builder(this);

      final EditText input = new EditText(this);
      // Prefills the dialog with the last saved URL, or with defaultUrl when nothing has been
      // saved yet.
      final String storedUrl = this.getSharedPreferences("PREF", MODE_PRIVATE)
              .getString("Url", defaultUrl);
      input.setText(storedUrl);
      alert.setView(input);
      alert.setTitle("Insert url");

      // Saves the typed URL before loading it, so the next launch offers it again. commit() writes
      // synchronously. Cancel loads nothing.
      alert.setPositiveButton("Ok", (dialog, whichButton) -> {
        final String value = input.getText().toString();
        final Editor editor = getSharedPreferences("PREF", MODE_PRIVATE).edit();
        editor.putString("Url", value);
        editor.commit();
        webView.loadUrl(value);
      });

      alert.setNegativeButton("Cancel", (dialog, whichButton) -> dialog.cancel());

      alert.show();
    }else {
      webView.loadUrl(url + "?sdkver=" + Build.VERSION.SDK_INT + "&isapk=1" + (fastLibDbg ? "&isdbg=1" : ""));
    }

    // Basic settings
    settings.setJavaScriptEnabled(true);
    // Cached copies are used whenever available, even if expired, and the network is used only on
    // a cache miss.
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    // Together with the next line, the page is laid out at its viewport width and zoomed out to
    // fit the screen.
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);

    settings.setAllowContentAccess(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setAllowContentAccess(true);
    settings.setDomStorageEnabled(true);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setAllowFileAccess(true);
    settings.setSaveFormData(true);
    settings.setEnableSmoothTransition(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Lets page audio and video start without a tap.
      settings.setMediaPlaybackRequiresUserGesture(false);
    }

    // Requires both the debug flag and KitKat, which is where this static switch was added.
    if (DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // Lets pages loaded from file: URLs read other files and reach any origin, which the
      // asset-hosted page may rely on.
      settings.setAllowFileAccessFromFileURLs(true);
      settings.setAllowUniversalAccessFromFileURLs(true);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    // Gives the WebView the current configuration once at startup; later changes arrive through
    // onConfigurationChanged.
    webView.dispatchConfigurationChanged(this.getResources().getConfiguration());
  }
  @Override
  public void onPause() {
    super.onPause();
    if (webView != null) {
      // Called before the metadata check, so the WebView is always paused; only pauseTimers
      // depends on "skipPauseTimer".
      webView.onPause();
      try {
        final Bundle aBundle = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        // pauseTimers affects all WebViews in the process, so "skipPauseTimer" lets JavaScript
        // timers keep running while the activity is paused.
        if (aBundle.getBoolean("skipPauseTimer", false)) {
          return;
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        // If the metadata cannot be read, for example because it is missing, the method returns
        // and the timers are not paused.
        return;
      }
      try {
        webView.pauseTimers();
      } catch (Throwable throwable) {
        // ignore
      }
    }
  }
  @Override
  public void onResume() {
    super.onResume();
    if (webView != null) {
      webView.onResume();
      try {
        final Bundle aBundle = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        // Must use the same key as onPause, so timers are resumed only when they were paused.
        if (aBundle.getBoolean("skipPauseTimer", false)) {
          return;
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        // This early return matches onPause, which also leaves the timers untouched when the
        // metadata cannot be read.
        return;
      }
      try {
        webView.resumeTimers();
      } catch (Throwable throwable) {
        // ignore
      }
    }
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (webView != null) {
      webView.dispatchConfigurationChanged(newConfig);
    }
  }

  @Override
  public void onBackPressed() {
    // If both flags are false, the back key does nothing. If both are true, the default handling
    // runs and the WebView also goes back.
    if (useEditText) {
      super.onBackPressed();
    }
    if (useWebviewBack) {
      if (webView != null) {
        // goBack has no effect when the WebView has no history to return to.
        webView.goBack();
      }
    }
  }
  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Some of these flags are cleared when focus leaves the window, for example while a dialog is
    // open, so they are set again when focus returns.
    if (hasFocus) {
      enableImmersiveMode();
    }
  }
  @TargetApi(Build.VERSION_CODES.KITKAT)
  protected void enableImmersiveMode() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      try {
        // Hides the status and navigation bars and lays content out beneath them; with the sticky
        // flag, bars shown by a swipe hide again by themselves.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
      } catch (Throwable throwable) {
        // ignore
      }
    }
  }

  @Override public void onContentChanged() {
    super.onContentChanged();
    // Sends the content-changed notice to the support-library hook as well.
    super.onSupportContentChanged();
  }

  @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }
}
