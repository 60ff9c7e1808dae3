/*
 * Makes any WebView using it abort a page load that hits an SSL error instead of proceeding.
 */
package unnamed;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that cancels loading on ssl errors
 */
public class SafeWebViewClient extends WebViewClient {

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    handler.cancel();
  }

}
