/*
 * Looks up GateFragment's four views in its inflated layout and stores them in the fragment's
 * fields. unbind later clears those fields again.
 */
package com.seltano.mobileid.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.ac.jwu.mobileid.R;

public class GateFragment_ViewBinding implements Unbinder {
	private GateFragment target;

	public GateFragment_ViewBinding(GateFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType throws when the id is absent or the view has another type; the
		// quoted field name appears in that error message.
		target.btn_gate_ = Utils.findRequiredViewAsType(source, R.id.btn_gate, "field 'btn_gate_'", ImageButton.class);
		target.student_id_ = Utils.findRequiredViewAsType(source, R.id.student_id, "field 'student_id_'", TextView.class);
		target.student_name_ = Utils.findRequiredViewAsType(source, R.id.student_name, "field 'student_name_'", TextView.class);
		target.room_cd_ = Utils.findRequiredViewAsType(source, R.id.room_cd, "field 'room_cd_'", TextView.class);
	}

	@Override
	public void unbind() {
		GateFragment target = this.target;
		// Bindings clear only once; because target is nulled first, a second unbind throws instead
		// of silently succeeding.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btn_gate_ = null;
		target.student_id_ = null;
		target.student_name_ = null;
		target.room_cd_ = null;
	}
}
