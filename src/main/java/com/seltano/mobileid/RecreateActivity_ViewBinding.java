/*
 * Binds RecreateActivity's create button, three text views, thumbnail image and progress bar to
 * its fields by resource id, and nulls them on unbind. The single-argument constructor searches
 * the window's decor view; unbind may run once, since it clears the target before the fields.
 */
package com.seltano.mobileid;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class RecreateActivity_ViewBinding implements Unbinder {
	private RecreateActivity target;

	public RecreateActivity_ViewBinding(RecreateActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public RecreateActivity_ViewBinding(RecreateActivity target, View source) {
		this.target = target;

		// Each lookup throws if its id is missing or the view has another type, so a layout
		// lacking any of these six views fails when the activity binds.
		target.create_ = Utils.findRequiredViewAsType(source, R.id.create, "field 'create_'", Button.class);
		target.uid_ = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uid_'", TextView.class);
		target.deptcode_ = Utils.findRequiredViewAsType(source, R.id.deptcode, "field 'deptcode_'", TextView.class);
		target.name_ = Utils.findRequiredViewAsType(source, R.id.name, "field 'name_'", TextView.class);
		target.thumnail_image_ = Utils.findRequiredViewAsType(source, R.id.thumnail_image, "field 'thumnail_image_'", ImageView.class);
		target.progressBar_ = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar_'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		RecreateActivity target = this.target;
		// Repeated unbinding throws instead of being ignored.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.create_ = null;
		target.uid_ = null;
		target.deptcode_ = null;
		target.name_ = null;
		target.thumnail_image_ = null;
		target.progressBar_ = null;
	}
}
