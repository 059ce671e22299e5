/*
 * Looks up RecreateFragment's six views in its inflated layout and stores them in the fragment's
 * fields. unbind later clears those fields again.
 */
package com.seltano.mobileid.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class RecreateFragment_ViewBinding implements Unbinder {
	private RecreateFragment target;

	public RecreateFragment_ViewBinding(RecreateFragment target, View source) {
		this.target = target;

		// A missing id or a mismatched view class makes this throw, with the quoted field name in
		// the message; the layout must hold all six views.
		target.create_ = Utils.findRequiredViewAsType(source, R.id.create, "field 'create_'", Button.class);
		target.uid_ = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uid_'", TextView.class);
		target.deptcode_ = Utils.findRequiredViewAsType(source, R.id.deptcode, "field 'deptcode_'", TextView.class);
		target.name_ = Utils.findRequiredViewAsType(source, R.id.name, "field 'name_'", TextView.class);
		target.thumnail_image_ = Utils.findRequiredViewAsType(source, R.id.thumnail_image, "field 'thumnail_image_'", ImageView.class);
		target.progressbar_ = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressbar_'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		RecreateFragment target = this.target;
		// Clearing target first makes unbind one-shot: a second call throws IllegalStateException.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Once nulled, the fragment's create_ field cannot have a listener attached in onResume
		// without a NullPointerException until views are bound again.
		target.create_ = null;
		target.uid_ = null;
		target.deptcode_ = null;
		target.name_ = null;
		target.thumnail_image_ = null;
		target.progressbar_ = null;
	}
}
