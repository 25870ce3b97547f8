/*
 * Shows a web page in a sized dialog whose title bar has the title text, a back arrow that steps
 * back through the page history, and a close icon. Only one such dialog is kept through the static
 * field, which each constructor closes before showing a new one. JavaScript is enabled, and the
 * page and chrome clients come from WebViewHelper, whose chrome client receives the loading view.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.DialogUtil;

/**
 * 显示网页内容的弹窗
 */

public class WebDialog {
    private static final String TAG = WebDialog.class.getSimpleName();
    private static Dialog dialog;

    private View rootView;
    private Activity activity;
    private String url;
    private String title;
    private int titleResId;

    public WebDialog(Activity activity,String title,String url) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        // Closes any web dialog left by an earlier instance before this one is built.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        showDialog();
    }

    public WebDialog(Activity activity, int titleResId, String url) {
        // Resolves the string resource and delegates, so the dialog is already shown by the time
        // titleResId is stored.
        this(activity, activity.getString(titleResId), url);
        this.titleResId = titleResId;
    }


    private void showDialog() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_dialog_float_web, null);
        initViews();
        dialog = DialogUtil.createSizedDialog(activity, rootView);
        // Touching outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        TextView t = (TextView) rootView.findViewById(R.id.yr_sdk_tv_title);
        t.setText(title);
        final WebView webView = (WebView) rootView.findViewById(R.id.sdk_float_webview);
        final View loadingView = rootView.findViewById(R.id.ll_loading_contains);
        webView.loadUrl(url);
        configureWebView(webView, loadingView);
        View bk = rootView.findViewById(R.id.yr_sdk_iv_title_left);
        // The back arrow is hidden when the title text equals the registration service title
        // string; the match is on text, so any title with that same text hides it.
        if (title.equals(activity.getString(R.string.yr_sdk_register_service_tile))){
            bk.setVisibility(View.GONE);
        }else{
            bk.setVisibility(View.VISIBLE);
            bk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back only moves within the page history; on the first page it does nothing
                    // and does not close the dialog.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        final View rightIcon = rootView.findViewById(R.id.yr_sdk_iv_title_rigth);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon is the way to close the dialog from inside it.
                dismissDialog();
            }
        });
    }

    private void configureWebView(WebView webView, View loadingView) {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebViewClient(WebViewHelper.getInstance().createWebViewClient());
        webView.setWebChromeClient(WebViewHelper.getInstance().createChromeClient(loadingView));
    }

    public static void dismissDialog() {
        // The field is cleared even if the dialog was already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
