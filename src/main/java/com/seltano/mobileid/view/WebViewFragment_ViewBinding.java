/*
 * Binds WebViewFragment's WebView and progress views to the inflated layout and clears them again.
 * A lookup fails with an error naming the field if a view is missing or has the wrong type. unbind
 * nulls the three fields once and throws if it is called a second time.
 */
package com.seltano.mobileid.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progress_layout_ = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progress_layout_'", LinearLayout.class);
    target.progressbar_ = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressbar_'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progress_layout_ = null;
    target.progressbar_ = null;
  }
}
