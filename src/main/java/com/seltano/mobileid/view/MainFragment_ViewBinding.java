/*
 * Looks up MainFragment's nine views in its inflated layout and stores them in the fragment's
 * fields. unbind later clears those fields again.
 */
package com.seltano.mobileid.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class MainFragment_ViewBinding implements Unbinder {
	private MainFragment target;

	public MainFragment_ViewBinding(MainFragment target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing or the view is not of the given class, naming
		// the field in the message, so the layout must contain all nine ids.
		target.thumnail_image_ = Utils.findRequiredViewAsType(source, R.id.thumnail_image, "field 'thumnail_image_'", ImageView.class);
		target.idcard_kind_ = Utils.findRequiredViewAsType(source, R.id.idcard_kind, "field 'idcard_kind_'", TextView.class);
		target.progressbar_ = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressbar_'", ProgressBar.class);
		target.txt_name_ = Utils.findRequiredViewAsType(source, R.id.name, "field 'txt_name_'", TextView.class);
		target.txt_uid_ = Utils.findRequiredViewAsType(source, R.id.uid, "field 'txt_uid_'", TextView.class);
		target.txt_deptcode_ = Utils.findRequiredViewAsType(source, R.id.deptcode, "field 'txt_deptcode_'", TextView.class);
		target.qrcode_image_ = Utils.findRequiredViewAsType(source, R.id.qrcode_image, "field 'qrcode_image_'", ImageView.class);
		target.qr_count_ = Utils.findRequiredViewAsType(source, R.id.qr_count, "field 'qr_count_'", TextView.class);
		target.dorm_logo_ = Utils.findRequiredViewAsType(source, R.id.dorm_logo, "field 'dorm_logo_'", ImageButton.class);
	}

	@Override
	public void unbind() {
		MainFragment target = this.target;
		// target is nulled before the fields, so a repeated unbind fails fast with
		// IllegalStateException.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// After this point the view fields are null, so any handler message still posted would
		// throw when it sets the QR image or clock text.
		target.thumnail_image_ = null;
		target.idcard_kind_ = null;
		target.progressbar_ = null;
		target.txt_name_ = null;
		target.txt_uid_ = null;
		target.txt_deptcode_ = null;
		target.qrcode_image_ = null;
		target.qr_count_ = null;
		target.dorm_logo_ = null;
	}
}
