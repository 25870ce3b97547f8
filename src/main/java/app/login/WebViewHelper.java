/*
 * Hands out a lazily created singleton that builds WebView clients. One is a chrome client that
 * hides a given progress view once loading reaches 100 and shows it again while a page loads; the
 * other is a view client that loads every navigated URL in the same WebView. Each create call
 * replaces the stored client, so each field holds only the latest one.
 */
package app.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

public class WebViewHelper {

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * built instance.
     */
    private static volatile WebViewHelper instance = null;


    public static WebViewHelper getInstance() {
        if (instance == null) {
            synchronized (WebViewHelper.class) {
                if (instance == null) {
                    instance = new WebViewHelper();
                }
            }
        }

        return instance;
    }


    private WebChromeClient chromeClient;

    private WebViewClient webViewClient;


    public WebChromeClient createChromeClient(final View progressView) {
        chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                SDKLoggerUtil.getLogger().e(newProgress + "");
                // Progress runs from 0 to 100; any value below 100 makes a hidden view visible
                // again, so a later page load shows it once more.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressView.getVisibility() == View.GONE)
                        progressView.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        };
        return chromeClient;
    }

    public WebViewClient createWebViewClient() {

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                view.loadUrl(url);// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
                return true;
            }


        };

        return webViewClient;
    }
}
