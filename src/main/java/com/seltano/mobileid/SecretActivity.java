/*
 * Collects a four-digit secret through four entry boxes plus a delay choice from a spinner, and
 * posts them to the server. Text watchers move focus forward when a box gains text and back when
 * it empties. The spinner's position is restored from the stored "spin_delay" value, or index 3
 * when none is stored, and is saved again before each request. Submitting exactly four characters
 * asks for confirmation; dormSecret then sends idno, secret and delay and shows the server's
 * message.
 */
package com.seltano.mobileid;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kr.ac.jwu.mobileid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretActivity extends AppCompatActivity {
	/**
	 * Static, so the asset font is loaded once and reused by later instances.
	 */
	private static Typeface mTypeface;
	/**
	 * Taken from the "uid" intent extra and sent as "idno".
	 */
	private String uid;
	private static final String TAG = SecretActivity.class.getSimpleName();

	@BindView(R.id.s1)
	EditText s1;
	@BindView(R.id.s2)
	EditText s2;
	@BindView(R.id.s3)
	EditText s3;
	@BindView(R.id.s4)
	EditText s4;

	@BindView(R.id.spin_delay)
	Spinner spin_delay;

	@BindView(R.id.btn_submit)
	Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);
		ButterKnife.bind(this);

		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		}
		// Starting from android.R.id.content applies the font across the content tree, including
		// EditText and Button, which are TextView subclasses.
		setGlobalFont((ViewGroup) this.findViewById(android.R.id.content));

		uid = getIntent().getStringExtra("uid");

		s1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The first box only moves forward, since there is no box before it.
				if (s.length() > 0) {
					s2.requestFocus();
				}
			}
		});

		s2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					s3.requestFocus();
				} else {
					s1.requestFocus();
				}
			}
		});

		s3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					s4.requestFocus();
				} else {
					s2.requestFocus();
				}
			}
		});

		s4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The last box only moves back, since there is no box after it.
				if (s.length() == 0) {
					s3.requestFocus();
				}
			}
		});

		String data = AndroidUtil.getStringApiVaule(this, "spin_delay");

		if (!StringUtil.isNull(data)) {
			// The stored value is a position written by dormSecret from getSelectedItemPosition,
			// so it restores the same entry.
			spin_delay.setSelection(StringUtil.toInt(data));
		} else {
			spin_delay.setSelection(3);
		}

		btn_submit.setOnClickListener(v -> {

			// Counts the characters of all four boxes combined, not of each box.
			if (getSecretNumber().length() == 4) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("입력하신 비밀번호 '" + getSecretNumber() + "'" + "로 변경하시겠습니까");
				// Only "yes" sends the request; "no" just closes the dialog.
				alert.setPositiveButton(android.R.string.yes, (dialog, which) -> dormSecret(uid));
				alert.setNegativeButton(android.R.string.no, null);
				alert.show();
			} else {
				AndroidUtil.showAlert(this, "비밀번호는 4자리를 입력해주세요.");
			}
		});

	}

	private void dormSecret(String uid) {
		// Saved before the request, so the choice persists even if the request fails.
		AndroidUtil.saveStringApiVaule(this, "spin_delay", String.valueOf(spin_delay.getSelectedItemPosition()));

		String url = getString(R.string.dorm_secret);

		Map<String, String> values = new HashMap<>();
		values.put("idno", uid);
		values.put("secret", getSecretNumber());
		// Sends the selected item's text, not its position.
		values.put("delay", String.valueOf(spin_delay.getSelectedItem()));

		Log.e(TAG, "requrl = " + url);

		AndroidNetworking.post(url) // 보안번호 변경
				.addQueryParameter(values).setPriority(Priority.MEDIUM).setExecutor(Executors.newSingleThreadExecutor()) // setting an executor to get response or completion on that executor thread
				.build().getAsJSONObject(new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {

				// The listener runs on the executor thread, so parsing and alerts are posted to
				// the UI thread.
				runOnUiThread(() -> {
					try {
						String state_no = jsonObject.getString("state");
						// Both states show the server's "message"; a missing key lands in the
						// catch and shows nothing.
						if ("T".equalsIgnoreCase(state_no)) {
							AndroidUtil.showAlert(SecretActivity.this, jsonObject.getString("message"));
						} else {
							AndroidUtil.showAlert(SecretActivity.this, jsonObject.getString("message"));

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				});

			}

			@Override
			public void onError(ANError anError) {
				// Any network or parse error gets the generic I/O message.
				runOnUiThread(() -> AndroidUtil.showAlert(SecretActivity.this, getString(R.string.ioexception)));
			}
		});
	}

	private String getSecretNumber() {
		// Joined in box order, s1 to s4.
		return s1.getText().toString() + s2.getText().toString() + s3.getText().toString() + s4.getText().toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns off the transition animation when the screen resumes.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	void setGlobalFont(ViewGroup vg) {
		// Recurses into nested groups; TextView is checked first, so a TextView subclass gets the
		// font directly.
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(mTypeface);
			} else if (child instanceof ViewGroup) {
				setGlobalFont((ViewGroup) child);
			}
		}
	}

}
