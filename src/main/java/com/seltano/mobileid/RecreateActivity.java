/*
 * Shows the user's number, name and department with a profile photo, and on a button press
 * registers this device's stored identifier with the server again. onCreate reads the encrypted
 * slash-separated record from storage, or falls back to the AppInfo passed in the launching
 * intent, then fills the views. The create button loads the stored id and calls checkUUID first;
 * an "F" reply sets UuidFlag so later presses go straight to publishUpdate, and any other reply
 * chains into publishUpdate at once. publishUpdate stores the returned record encrypted and hands
 * an AppInfo back as the activity result. Network callbacks run on single-thread executors, so
 * every view change is posted with runOnUiThread.
 */
package com.seltano.mobileid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.seltano.mobileid.util.DateUtil;
import com.scottyab.aescrypt.AESCrypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kr.ac.jwu.mobileid.R;

import okhttp3.Response;

public class RecreateActivity extends Activity {

	private static final String TAG = RecreateActivity.class.getSimpleName();
	private final static boolean LOG = false;

	/**
	 * Re-read from storage on each press of create and sent upper-cased as the "u" parameter of
	 * both requests.
	 */
	protected String uid;
	protected String upw;
	/**
	 * Becomes true after the server answers the UUID check with "F" and is written from the
	 * network executor thread.
	 */
	protected boolean UuidFlag = false;
	private String name; // 이름
	private String number; // 학번
	private String deptcode; // 학과

	/**
	 * Shown and hidden only through startProgress and stopProgress.
	 */
	@BindView(R.id.progress_bar)
	ProgressBar progressBar_;

	@BindView(R.id.create)
	Button create_;

	@BindView(R.id.uid)
	TextView uid_;

	@BindView(R.id.deptcode)
	TextView deptcode_;

	@BindView(R.id.name)
	TextView name_;

	@BindView(R.id.thumnail_image)
	ImageView thumnail_image_;

	/**
	 * Device identifier decrypted in onCreate; it is sent as "udid" in both requests and saved
	 * again after a successful publish.
	 */
	private String getStrUuid;

	/**
	 * Assigned in every onCreate from the same resource string that names the stored identifier,
	 * so that string serves as both key and password.
	 */
	private static String CRYPTO_SEED_INFO_PASSWORD;

	/**
	 * Encrypted record text stored under save_value_title; null or empty means no record has been
	 * saved.
	 */
	private String getStrVaule;
	/**
	 * AES password for the saved record, set in onCreate from the same string that is used as the
	 * record's storage key.
	 */
	private static String CRYPTO_SEED_PASSWORD;
	/**
	 * Read from the "is_picture" preference, which counts as true when unset.
	 */
	private boolean mypicture_used;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_create_act);
		ButterKnife.bind(this);

		// Both statics must be set before the reads below, which depend on them.
		CRYPTO_SEED_PASSWORD = getString(R.string.save_value_title);
		CRYPTO_SEED_INFO_PASSWORD = getString(R.string.save_value_udid);

		getStrUuid = AndroidUtil.getStringApiVauleDec(this, CRYPTO_SEED_INFO_PASSWORD, getString(R.string.save_value_udid));
		getStrVaule = AndroidUtil.getStringApiVaule(this, getString(R.string.save_value_title));

		// With no saved record, the values come from the intent's AppInfo, so the launching intent
		// must carry that extra.
		if (getStrVaule == null || getStrVaule.equalsIgnoreCase("")) {

			AppInfo appInfo = getAppInfo();
			number = appInfo.getUid();
			name = appInfo.getName();
			deptcode = appInfo.getDeptCode();

		} else {
			try {
				// The decrypted record follows the layout written by publishUpdate
				// (form/number/name/dept/time/balance/UUID/date), so tokens 1 to 3 are number,
				// name and department.
				String str_dec = AESCrypt.decrypt(CRYPTO_SEED_PASSWORD, getStrVaule).trim();
				ArrayList<String> result = AndroidUtil.stringToken(str_dec, "/");
				number = result.get(1);
				name = result.get(2);
				deptcode = result.get(3);

				// The value is discarded; the call throws when the record has fewer than eight
				// tokens, sending a short record such as "a/b/c/d/e/f/g" to the fallback below.
				result.get(7);

			} catch (Exception e) {
				e.printStackTrace();
				AppInfo appInfo = getAppInfo();
				number = appInfo.getUid();
				name = appInfo.getName();
				deptcode = appInfo.getDeptCode();
			}
		}

		mypicture_used = AndroidUtil.getBooleanApiValue(this, "is_picture", true);
		if (mypicture_used) {
			set_thumbnail(number);
		} else {
			thumnail_image_.setImageResource(R.drawable.symbol);
		}

		// A literal "null" string is shown as empty; the three values must be non-null at this
		// point.
		uid_.setText(number.equalsIgnoreCase("null") ? "" : number);
		name_.setText(name.equalsIgnoreCase("null") ? "" : name);
		deptcode_.setText(deptcode.equalsIgnoreCase("null") ? "" : deptcode);

		create_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credentials are read on each press, so values stored after onCreate are used.
				uid = AndroidUtil.getStringApiVaule(RecreateActivity.this, getString(R.string.save_value_id));
				upw = AndroidUtil.getStringApiVauleDec(RecreateActivity.this, getString(R.string.save_value_pw), CRYPTO_SEED_PASSWORD);

				// The first press runs the check; once the server has answered "F", later presses
				// publish directly.
				if (!UuidFlag) {
					checkUUID();
				} else {
					publishUpdate();
				}
			}
		});
	}

	public void set_thumbnail(String idno) {
		// The profile_image template is filled with the upper-cased id, e.g. "ab12" becomes
		// "AB12"; the symbol drawable shows until the image loads.
		String url = String.format(getString(R.string.profile_image), idno.toUpperCase());
		Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.symbol)).into(thumnail_image_);
	}

	// UUID 존재여부
	private void checkUUID() {

		// Posts the upper-cased id and device identifier and reads a "^"-separated reply whose
		// first token is the state.
		final String requrl = getString(R.string.check_uuid);

		Map<String, String> values = new HashMap<>();
		values.put("u", uid.toUpperCase());

		values.put("udid", getStrUuid);

		startProgress();
		Log.e(TAG, "requrl = " + requrl + "?" + values.toString());

		// Each call creates a new single-thread executor, and the listener runs on it rather than
		// on the UI thread.
		AndroidNetworking.post(requrl).addQueryParameter(values).setPriority(Priority.MEDIUM).setExecutor(Executors.newSingleThreadExecutor()) // setting an executor to get response or completion on that executor thread
				.build().getAsOkHttpResponse(new OkHttpResponseListener() {

			@Override
			public void onResponse(Response response) {
				// The progress bar is hidden before parsing, so it also stops on the IOException
				// path.
				stopProgress();
				String responseString = null;
				try {
					responseString = new String(response.body().bytes(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(() -> AndroidUtil.showAlert(RecreateActivity.this, getString(R.string.ioexception)));
					return;
				}
				// For example, "F^DifferentUUID" yields state "F" and message "DifferentUUID",
				// which opens the duplicate dialog.
				ArrayList<String> result = AndroidUtil.stringToken(responseString.trim(), "^");
				String state_no = result.get(0);
				if (state_no.equalsIgnoreCase("F")) {
					String message = result.get(1);
					Log.e(TAG, " message = " + message);

					if (message.equalsIgnoreCase("DifferentUUID")) {
						runOnUiThread(() -> new AlertDialog.Builder(RecreateActivity.this).setTitle("안내").setMessage(getString(R.string.chk_duple_text)).setPositiveButton(getString(R.string.publish), (dialog, which) -> dialog.dismiss()).show());
					}

					// Set for every "F" reply, not only DifferentUUID, so the next press skips the
					// check.
					UuidFlag = true;
				} else {

					// Any first token other than "F" chains straight into publishUpdate, which
					// restarts the progress bar.
					publishUpdate();
				}
			}

			@Override
			public void onError(ANError error_) {

				Log.i(TAG, " on_error ===== statusCode = " + error_.getErrorCode());
				stopProgress();
				runOnUiThread(() -> {
					AlertDialog.Builder builder = new AlertDialog.Builder(RecreateActivity.this);
					// default shares the branch with 400 and 503, so any unlisted code (e.g. 500)
					// gets the generic message; only 408 gets the timeout text.
					switch (error_.getErrorCode()) {
						default:
						case 400:
						case 503:
							builder.setMessage(getString(R.string.ioexception));
							builder.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
							builder.show();
							break;
						case 408:
							builder.setMessage(getString(R.string.socket_timeout));
							builder.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
							builder.show();
							break;
					}
				});
			}
		});
	}

	// 변경하기 (publish)
	public void publishUpdate() {

		// Posts id, device identifier and "plat=android"; a "T" reply carries form, number, name,
		// major, time and balance as tokens 1 to 6.
		final String requrl = getString(R.string.publish_update);
		Map<String, String> values = new HashMap<>();
		values.put("u", uid.toUpperCase());
		values.put("udid", getStrUuid);
		values.put("plat", "android");

		startProgress();
		Log.e(TAG, "requrl = " + requrl + "?" + values.toString());

		AndroidNetworking.post(requrl).addQueryParameter(values).setPriority(Priority.MEDIUM).setExecutor(Executors.newSingleThreadExecutor()) // setting an executor to get response or completion on that executor thread
				.build().getAsOkHttpResponse(new OkHttpResponseListener() {
			@Override
			public void onResponse(Response response) {
				stopProgress();
				String responseString = null;
				try {
					responseString = new String(response.body().bytes(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(() -> AndroidUtil.showAlert(RecreateActivity.this, getString(R.string.ioexception)));
					return;
				}

				ArrayList<String> result = AndroidUtil.stringToken(responseString.trim(), "^");
				String state_no = result.get(0);

				if (state_no.equalsIgnoreCase("T")) {
					Log.i(TAG, "result = [" + result + "]");

					String gubun_ = result.get(1);

					String number = result.get(2);
					String name_ = result.get(3);
					String major = result.get(4);
					String str_time = result.get(5);
					String balance = result.get(6);

					// The time token must parse as an int.
					int time = Integer.parseInt(str_time);

					Log.i(TAG, "gubun_ = [" + gubun_ + "]");
					Log.i(TAG, "number = [" + number + "]");
					Log.i(TAG, "name_ = [" + name_ + "]");
					Log.i(TAG, "major = [" + major + "]");
					Log.i(TAG, "str_time = [" + str_time + "]");
					Log.i(TAG, "balance = [" + balance + "]");

					// Built from the reply and returned to the caller when the dialog is
					// confirmed.
					AppInfo appInfo = new AppInfo();
					appInfo.setGubun(gubun_);
					appInfo.setUid(number);
					appInfo.setName(name_);
					appInfo.setDeptCode(major);
					appInfo.setBalance(balance);
					appInfo.setRefreshTime(time);

					// 양식/학번/이름/학과/시간/잔액/UUID/작성일자
					String info_data = gubun_ + "/" + number + "/" + name_ + "/" + major + "/" + time + "/" + balance + "/" + getStrUuid + "/" + DateUtil.getDate();
					// Save failures are only logged; the dialog and result still follow.
					try {
						// 정보 암호화 저장
						AndroidUtil.saveStringApiVauleEnc(RecreateActivity.this, getString(R.string.save_value_title), info_data, CRYPTO_SEED_PASSWORD);
						// The identifier is saved with save_value_udid as both key and password,
						// matching the read in onCreate.
						AndroidUtil.saveStringApiVauleEnc(RecreateActivity.this, getString(R.string.save_value_udid), getStrUuid, getString(R.string.save_value_udid));// UDID저장

					} catch (Exception e) {
						e.printStackTrace();
					}

					runOnUiThread(() -> {
						AlertDialog.Builder builder = new AlertDialog.Builder(RecreateActivity.this);
						builder.setTitle("안내");
						// A balance of exactly "1" selects publish_complete; every other value
						// selects publish_re_complete.
						if (balance.equalsIgnoreCase("1")) {
							builder.setMessage(getString(R.string.publish_complete));
						} else {
							builder.setMessage(getString(R.string.publish_re_complete));
						}

						// The dialog can't be cancelled, so closing it always goes through OK,
						// which sets RESULT_OK and finishes.
						builder.setCancelable(false);
						builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {

							Intent intent = new Intent();
							Bundle extras = new Bundle();
							extras.putParcelable("appInfo", appInfo);
							intent.putExtras(extras);
							setResult(Activity.RESULT_OK, intent);
							finish();
						});
						builder.show();
					});
				} else {

					// Any state other than "T" shows the failure message.
					runOnUiThread(() -> AndroidUtil.showAlert(RecreateActivity.this, getString(R.string.publish_failed)));
				}

			}

			@Override
			public void onError(ANError error_) {
				Log.i(TAG, " on_error ===== statusCode = " + error_.getErrorCode());
				stopProgress();
				runOnUiThread(() -> {
					AlertDialog.Builder builder = new AlertDialog.Builder(RecreateActivity.this);
					// Same mapping as in checkUUID: only 408 gets the timeout text.
					switch (error_.getErrorCode()) {
						default:
						case 400:
						case 503:
							builder.setMessage(getString(R.string.ioexception));
							builder.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
							builder.show();
							break;
						case 408:
							builder.setMessage(getString(R.string.socket_timeout));
							builder.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
							builder.show();
							break;
					}

				});
			}
		});

	}

	private void startProgress() {
		// The post to the UI thread lets both UI code and network callbacks call this.
		runOnUiThread(() -> progressBar_.setVisibility(View.VISIBLE));
	}

	private void stopProgress() {
		runOnUiThread(() -> progressBar_.setVisibility(View.GONE));

	}

	private Bundle getExtras() {
		return getIntent().getExtras();
	}

	private AppInfo getAppInfo() {
		// Requires the launching intent to have extras; the "appInfo" entry supplies the fallback
		// values.
		return getExtras().getParcelable("appInfo");
	}

}
