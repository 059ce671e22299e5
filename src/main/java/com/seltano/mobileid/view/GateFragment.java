/*
 * Shows the signed-in user's id and name with a gate button that triggers a dormitory door action.
 * On every resume it posts the id to the dorm-status endpoint and handles the answer on a
 * background executor. That answer sets the room label, the useBeacon flag and the beaconInfos
 * list, and the button's click handler later reads them. In beacon mode the click hands the
 * collected beacons to the registered DormActionListener, or alerts when there are none. Otherwise
 * it calls dormAction on the host, cast to ParentActivity. Profile data comes from the host
 * activity's intent extras, so onAttach must have run first.
 */
package com.seltano.mobileid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.seltano.mobileid.ParentActivity;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.seltano.mobileid.util.BeaconInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import kr.ac.jwu.mobileid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GateFragment extends Fragment {
	private static final String TAG = GateFragment.class.getSimpleName();
	/**
	 * Set only in onAttach and only when the context is an Activity. It is used for intent extras,
	 * runOnUiThread and alerts, so callbacks that arrive before attach or after detach have no
	 * usable host.
	 */
	private Activity activity;
	private DormActionListener dormActionListener;
	/**
	 * Replaced with a fresh list by every successful status response, which is written from the
	 * network executor. The gate click reads it on the UI thread.
	 */
	private List<BeaconInfo> beaconInfos;
	/**
	 * Starts false, so a click before the first status response takes the
	 * ParentActivity.dormAction path.
	 */
	private boolean useBeacon = false;
	/**
	 * The user's uid from AppInfo, sent as the "idno" query parameter of every status request.
	 */
	private String idno;

	@BindView(R.id.btn_gate)
	ImageButton btn_gate_;

	@BindView(R.id.student_id)
	TextView student_id_;

	@BindView(R.id.student_name)
	TextView student_name_;

	@BindView(R.id.room_cd)
	TextView room_cd_;

	public static GateFragment newInstance() {
		return new GateFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_gate, null);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The Parcelable "appInfo" extra of the host's intent; a missing extras bundle makes
		// getAppInfo throw NullPointerException.
		AppInfo appInfo = getAppInfo();
		idno = appInfo.getUid();
		String name = appInfo.getName();
		student_id_.setText(idno);
		student_name_.setText(name);
		beaconInfos = new ArrayList<>();

		btn_gate_.setOnClickListener(v -> {
					if (useBeacon) {
						// The list is empty before any response, when beacon_info or its minor
						// array is missing, or when parsing failed on the first beacon; each of
						// these shows the fixed alert instead.
						if (beaconInfos.size() > 0) {
							if (dormActionListener != null) {
								dormActionListener.onActionClick(beaconInfos);
							}
						} else {
							AndroidUtil.showAlert(activity,"현재 위치에서 해당 호실 문을 열수 없습니다.");
						}
					} else {
						((ParentActivity) activity).dormAction();
					}
				}
		);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume keeps the room label and beacon data current whenever the
		// fragment returns to the foreground.
		dormStatus();

	}

	/**
	 * The response listener runs on a new single-thread executor rather than the main thread, so
	 * every view update and dialog inside it is posted through activity.runOnUiThread.
	 */
	private void dormStatus() {
		String requrl = getString(R.string.dorm_status);
		Map<String, String> params = new HashMap<>();
		params.put("idno", idno);

		Log.e(TAG, "requrl = " + requrl + "?" + params.toString());

		AndroidNetworking.post(requrl)
				.addQueryParameter(params)
				.setPriority(Priority.MEDIUM)
				.setExecutor(Executors.newSingleThreadExecutor())
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						try {
							// A case-insensitive "T" state means success; any other state shows
							// the server's "message" and leaves useBeacon and beaconInfos as they
							// were.
							if ("T".equalsIgnoreCase(response.getString("state"))) {
								// A new list on each success drops beacons from an earlier
								// response even when this one carries none.
								beaconInfos = new ArrayList<>();
								JSONObject data = response.getJSONObject("data");
								if (data != null && data.has("dorm_info")) {
									JSONObject dorm_info = data.getJSONObject("dorm_info");
									// The label joins dong_cd and room_cd with fixed suffixes,
									// e.g. dong_cd "3" and room_cd "201" give "3동 201호".
									String str = dorm_info.getString("dong_cd") + "동 " + dorm_info.getString("room_cd") + "호";
									activity.runOnUiThread(() -> room_cd_.setText(str));

									// A missing or zero use_beacon selects the non-beacon path;
									// any nonzero value enables beacon mode even if no beacons
									// follow.
									if (dorm_info.has("use_beacon") && dorm_info.getInt("use_beacon") != 0) {
										useBeacon = true;
										if (data.has("beacon_info")) {
											JSONObject beacon_info = data.getJSONObject("beacon_info");
											if (beacon_info != null && beacon_info.has("minor")) {
												JSONArray minor = beacon_info.getJSONArray("minor");
												// One BeaconInfo per minor entry, all sharing the
												// same uuid and major, e.g. minor ["1","2"] yields
												// two entries that differ only in minor.
												for (int i = 0; i < minor.length(); i++) {
													BeaconInfo beaconInfo = new BeaconInfo();
													beaconInfo.setUuid(beacon_info.getString("uuid"));
													beaconInfo.setMajor(beacon_info.getString("major"));
													beaconInfo.setMinor(minor.getString(i));
													beaconInfos.add(beaconInfo);
												}
											}
										}
									} else {
										useBeacon = false;
									}
								}
							} else {
								String message = response.getString("message");
								activity.runOnUiThread(() -> AndroidUtil.showAlert(activity, message));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(ANError error) {
						activity.runOnUiThread(() -> {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

							int errorCode = error.getErrorCode();
							// Code 408 shows the timeout text; 503, 400 and every other code fall
							// into the shared branch that shows the I/O error text.
							switch (errorCode) {

								case 408:
									alertDialog.setMessage(getString(R.string.socket_timeout));
									alertDialog.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> {
										dialog.dismiss();
									});

									alertDialog.show();
									break;

								default:
								case 503:
								case 400:
									alertDialog.setMessage(getString(R.string.ioexception));
									alertDialog.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> {
										dialog.dismiss();
									});

									alertDialog.show();
									break;

							}
						});
					}
				});
	}


	/**
	 * Implemented by whoever handles the beacon-mode gate action; it receives the list exactly as
	 * parsed from the last successful response.
	 */
	public interface DormActionListener {
		void onActionClick(List<BeaconInfo> beaconInfoList);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	private Bundle getExtras() {
		return activity.getIntent().getExtras();
	}

	private AppInfo getAppInfo() {
		return getExtras().getParcelable("appInfo");
	}

	/**
	 * Until this is called, a beacon-mode click with beacons present does nothing.
	 */
	public void setDormActionListener(DormActionListener dormActionListener) {
		this.dormActionListener = dormActionListener;
	}
}
