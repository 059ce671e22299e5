/*
 * Binds SettingFragment's view fields to the inflated layout and clears them again. The
 * constructor looks up each view by id with ButterKnife's Utils, which fails with an error naming
 * the field if a required view is missing or has the wrong type. It keeps the fragment so that
 * unbind can later null every bound field. unbind works once; a second call throws because the
 * target has already been cleared.
 */
package com.seltano.mobileid.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * source is the root view inflated in onCreateView, and every id looked up here must exist in
   * that layout.
   */
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.deptcode_ = Utils.findRequiredViewAsType(source, R.id.deptcode, "field 'deptcode_'", TextView.class);
    target.name_ = Utils.findRequiredViewAsType(source, R.id.name, "field 'name_'", TextView.class);
    target.logout_ = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout_'", Button.class);
    target.autologin_layout_ = Utils.findRequiredViewAsType(source, R.id.autologin_layout, "field 'autologin_layout_'", LinearLayout.class);
    target.authcode_layout_ = Utils.findRequiredViewAsType(source, R.id.authcode_layout, "field 'authcode_layout_'", LinearLayout.class);
    target.picture_layout_ = Utils.findRequiredViewAsType(source, R.id.picture_layout, "field 'picture_layout_'", LinearLayout.class);
    target.is_autologin_ = Utils.findRequiredViewAsType(source, R.id.imgbtn_is_autologin, "field 'is_autologin_'", ImageButton.class);
    target.is_authcode_ = Utils.findRequiredViewAsType(source, R.id.imgbtn_is_authcode, "field 'is_authcode_'", ImageButton.class);
    target.is_picture_ = Utils.findRequiredViewAsType(source, R.id.imgbtn_is_picture, "field 'is_picture_'", ImageButton.class);
    target.version_ = Utils.findRequiredViewAsType(source, R.id.version, "field 'version_'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // Clearing target before nulling the fields is what makes a repeated unbind throw instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deptcode_ = null;
    target.name_ = null;
    target.logout_ = null;
    target.autologin_layout_ = null;
    target.authcode_layout_ = null;
    target.picture_layout_ = null;
    target.is_autologin_ = null;
    target.is_authcode_ = null;
    target.is_picture_ = null;
    target.version_ = null;
  }
}
