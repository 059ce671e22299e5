/*
 * Shows a web page inside the fragment, with a progress layout visible until loading reaches 100
 * percent. onViewCreated makes the progress views visible and calls loadWeb. That method enables
 * JavaScript and wide-viewport scaling, sets a transparent background, installs a chrome client
 * that hides the progress views, installs WebClient, then loads the URL held in a string resource.
 * WebClient keeps link navigation inside the same WebView, answers certificate errors with a
 * dialog whose only outcome is cancelling the load, and logs other load errors.
 */
package com.seltano.mobileid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.URLDecoder;

import kr.ac.jwu.mobileid.R;

public class WebViewFragment extends Fragment {
    private static final boolean LOG = false;

    /**
     * Host activity from onAttach, used as the dialog context in onReceivedSslError.
     */
    private Activity activity;

    @BindView(R.id.webview) WebView webView;
    @BindView(R.id.progress_layout) LinearLayout progress_layout_;
    @BindView(R.id.progress_bar) ProgressBar progressbar_;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_webview, null);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shown before loadWeb so the indicator is up while the first page loads; the chrome
        // client hides it again.
        progress_layout_.setVisibility(View.VISIBLE);
        progressbar_.setVisibility(View.VISIBLE);

        loadWeb();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof Activity) {
            this.activity = (Activity)context;
        }
    }

    private void loadWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Alpha 0 makes the WebView background transparent, so the layout behind shows wherever
        // the page draws no background.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Intermediate progress values are ignored; nothing in this code shows the
                // progress views again for later navigations.
                if(progress == 100) {
                    progress_layout_.setVisibility(View.GONE);
                    progressbar_.setVisibility(View.GONE);
                }
            }
        });

        webView.loadUrl(getString(R.string.webview_usage));
    }

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // A decode failure is swallowed and the undecoded URL is loaded; returning true
                // tells WebView the app handled the navigation, here by loading it in this same
                // view.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) { }

            view.loadUrl(url);

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message;

            // Only the primary error selects the message, and any code not listed gets the generic
            // text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "보안 인증서가 유효하지 않습니다.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "보안 인증서가 만료되었습니다.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "보안 인증서가 ID 일치하지 않습니다.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                    break;
                default:
                    message = "인증서 오류";
                    break;
            }

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            // Both the button and dismissing the dialog call cancel, so the load stops; the dialog
            // offers no way to proceed.
            builder.setNegativeButton("취소", (dialog, which) -> handler.cancel());
            builder.setOnCancelListener(dialog -> handler.cancel());

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Failures are only logged under the "onReceivedError" tag; the page stays as WebView
            // leaves it.
            Log.e("onReceivedError", description);
        }

    }
}
