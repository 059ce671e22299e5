/*
 * Binds the views of a SecretActivity layout into that activity's fields and clears them again.
 * The one-argument constructor searches the window's decor view, and the two-argument constructor
 * looks up each id under the given root and casts it to the field's type. unbind nulls every field
 * so the views can be released, and it works only once per binding.
 */
package com.seltano.mobileid;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class SecretActivity_ViewBinding implements Unbinder {
  private SecretActivity target;

  /**
   * Uses the whole window as the search root, so the activity's content view must already be set.
   */
  public SecretActivity_ViewBinding(SecretActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SecretActivity_ViewBinding(SecretActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is absent or the view has another type; the
    // quoted text names the field in that error.
    target.s1 = Utils.findRequiredViewAsType(source, R.id.s1, "field 's1'", EditText.class);
    target.s2 = Utils.findRequiredViewAsType(source, R.id.s2, "field 's2'", EditText.class);
    target.s3 = Utils.findRequiredViewAsType(source, R.id.s3, "field 's3'", EditText.class);
    target.s4 = Utils.findRequiredViewAsType(source, R.id.s4, "field 's4'", EditText.class);
    target.spin_delay = Utils.findRequiredViewAsType(source, R.id.spin_delay, "field 'spin_delay'", Spinner.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", Button.class);
  }

  @Override
  public void unbind() {
    SecretActivity target = this.target;
    // A second call finds target already null and throws, so each binding is unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.s1 = null;
    target.s2 = null;
    target.s3 = null;
    target.s4 = null;
    target.spin_delay = null;
    target.btn_submit = null;
  }
}
