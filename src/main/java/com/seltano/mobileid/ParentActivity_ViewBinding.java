/*
 * Binds ParentActivity's layout, menu-button containers, top-line image and progress bar to its
 * fields by resource id, and clears them again. The one-argument constructor searches the window's
 * decor view and then delegates to the two-argument constructor, which assigns all nine fields.
 * unbind nulls the same nine fields and may run only once per binding.
 */
package com.seltano.mobileid;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class ParentActivity_ViewBinding implements Unbinder {
	private ParentActivity target;

	public ParentActivity_ViewBinding(ParentActivity target) {
		// The decor view is the window's root, so every view in the activity's content can be
		// found from it.
		this(target, target.getWindow().getDecorView());
	}

	public ParentActivity_ViewBinding(ParentActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is absent or the view has another type; the
		// quoted field name goes into that error message, so a layout missing any of these views
		// fails here at bind time.
		target.parent_layout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parent_layout'", LinearLayout.class);
		target.menu_layout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menu_layout'", LinearLayout.class);
		target.studentidbutton_layout_ = Utils.findRequiredViewAsType(source, R.id.main_studentid_button_layout, "field 'studentidbutton_layout_'", LinearLayout.class);
		target.re_studentidbutton_layout_ = Utils.findRequiredViewAsType(source, R.id.main_restudentid_button_layout, "field 're_studentidbutton_layout_'", LinearLayout.class);
		target.helpbutton_layout_ = Utils.findRequiredViewAsType(source, R.id.main_help_button_layout, "field 'helpbutton_layout_'", LinearLayout.class);
		target.settingbutton_layout_ = Utils.findRequiredViewAsType(source, R.id.main_setting_button_layout, "field 'settingbutton_layout_'", LinearLayout.class);
		target.gatebutton_layout_ = Utils.findRequiredViewAsType(source, R.id.main_gate_button_layout, "field 'gatebutton_layout_'", LinearLayout.class);
		target.top_line_image_ = Utils.findRequiredViewAsType(source, R.id.top_line, "field 'top_line_image_'", ImageView.class);
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		ParentActivity target = this.target;
		// A second call throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The reference is cleared before the fields, so any later call trips the check above.
		this.target = null;

		target.parent_layout = null;
		target.menu_layout = null;
		target.studentidbutton_layout_ = null;
		target.re_studentidbutton_layout_ = null;
		target.helpbutton_layout_ = null;
		target.settingbutton_layout_ = null;
		target.gatebutton_layout_ = null;
		target.top_line_image_ = null;
		target.progressBar = null;
	}
}
