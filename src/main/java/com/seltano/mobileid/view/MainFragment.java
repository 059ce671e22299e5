/*
 * Shows the mobile ID card: photo, card kind, id, name, department, a periodically regenerated QR
 * code and a running clock. Profile fields come from a stored value decrypted and split on "/", or
 * from the host's "appInfo" extra when that value reads "null". A handler loops two self-reposting
 * messages: 0 redraws the QR code every refresh_time_ milliseconds and 1 updates the clock every
 * second. onResume starts both only when the "is_authcode" preference holds and the balance is
 * positive, and onPause removes them. The dorm logo appears only with the "isDorm" extra and opens
 * SecretActivity with the uid.
 */
package com.seltano.mobileid.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltano.mobileid.SecretActivity;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.seltano.mobileid.util.DateUtil;

import java.util.ArrayList;

import kr.ac.jwu.mobileid.R;

import net.glxn.qrgen.android.QRCode;

public class MainFragment extends Fragment {
	private static final String TAG = MainFragment.class.getSimpleName();
	private static final boolean LOG = false;
	private String gubun_;
	@SuppressLint("HandlerLeak")


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case reposts its own message, so one send from onResume keeps that cycle alive
			// until onPause removes it.
			switch (msg.what) {
				case 0:
					Log.d(TAG, "gubun : " + gubun_ + " uid : " + uid_ + " balance : " + balance_);
					Bitmap bmp = QRCode.from(makeQRText()).withSize(110, 110).bitmap();
					qrcode_image_.setImageBitmap(bmp);
					if (handler != null)
						handler.sendEmptyMessageDelayed(0, refresh_time_);
					break;
				case 1:
					qr_count_.setText(DateUtil.getDate("HH:mm:ss"));
					if (handler != null)
						handler.sendEmptyMessageDelayed(1, 1000);
					break;
			}
		}
	};

	/**
	 * Delay in milliseconds between QR redraws, taken from the fifth stored token or from AppInfo.
	 */
	private int refresh_time_;
	private String uid_;
	private String name_;
	private String deptcode_;
	private String balance_;

	@BindView(R.id.thumnail_image)
	ImageView thumnail_image_;

	@BindView(R.id.idcard_kind)
	TextView idcard_kind_;

	@BindView(R.id.progress_bar)
	ProgressBar progressbar_;

	@BindView(R.id.name)
	TextView txt_name_;

	@BindView(R.id.uid)
	TextView txt_uid_;

	@BindView(R.id.deptcode)
	TextView txt_deptcode_;

	@BindView(R.id.qrcode_image)
	ImageView qrcode_image_;

	@BindView(R.id.qr_count)
	TextView qr_count_;

	@BindView(R.id.dorm_logo)
	ImageButton dorm_logo_;


	private Activity activity;

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The stored value is decrypted here, and the literal text "null" marks that no profile is
		// saved.
		String getStrVaule = AndroidUtil.getStringApiVauleDec(activity, getString(R.string.save_value_title), getString(R.string.save_value_title));

		if (!getStrVaule.equalsIgnoreCase("null")) {
			Log.e(TAG, " getStrVaule = "+getStrVaule);
			// Token order is gubun/uid/name/deptcode/refresh/balance, e.g. "3/123/A/B/30000/100"
			// gives student card kind, a 30000 ms refresh and balance "100". Fewer than six tokens
			// throws IndexOutOfBoundsException, and a non-numeric fifth token throws
			// NumberFormatException.
			ArrayList<String> array = AndroidUtil.stringToken(getStrVaule, "/");
			gubun_ = array.get(0);
			uid_ = array.get(1);
			name_ = array.get(2);
			deptcode_ = array.get(3);
			refresh_time_ = Integer.parseInt(array.get(4));
			balance_ = array.get(5);

			AppInfo appInfo = new AppInfo();
			appInfo.setGubun(gubun_);
			appInfo.setUid(uid_);
			appInfo.setName(name_);
			appInfo.setDeptCode(deptcode_);
			appInfo.setBalance(balance_);
			appInfo.setRefreshTime(refresh_time_);

		} else {
			AppInfo appInfo = getAppInfo();
			gubun_ = appInfo.getGubun();
			uid_ = appInfo.getUid();
			name_ = appInfo.getName();
			deptcode_ = appInfo.getDeptCode();
			refresh_time_ = appInfo.getRefreshTime();
			balance_ = appInfo.getBalance();
		}

		// Defaults to true, so the photo is loaded unless the preference was explicitly turned
		// off.
		if (AndroidUtil.getBooleanApiValue(activity, "is_picture", true)) {
			set_thumbnail(uid_);

		} else {

			thumnail_image_.setImageResource(R.drawable.symbol);
		}

		// Only gubun "3" gets the student label; null and every other value get the staff label.
		if (gubun_ != null && gubun_.equalsIgnoreCase("3")) {
			idcard_kind_.setText(getString(R.string.sinbun_student));
		} else {
			idcard_kind_.setText(getString(R.string.sinbun_staff));
		}

		// Stored text "null" displays as empty; a real null here throws NullPointerException.
		txt_uid_.setText(uid_.equalsIgnoreCase("null") ? "" : uid_);
		txt_name_.setText(name_.equalsIgnoreCase("null") ? "" : name_);
		txt_deptcode_.setText(deptcode_.equalsIgnoreCase("null") ? "" : deptcode_);

		  dorm_logo_.setOnClickListener(v -> {
			Intent goSecret = new Intent(activity, SecretActivity.class);
			goSecret.putExtra("uid", uid_);
			startActivity(goSecret);
		});

		  // A missing extra counts as false, which hides the logo.
		  boolean isDorm = getExtras().getBoolean("isDorm",false);

		  if(isDorm){
			  dorm_logo_.setVisibility(View.VISIBLE);
		  }else{
			  dorm_logo_.setVisibility(View.GONE);
		  }
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e(TAG,"onCreateView");
		View view = inflater.inflate(R.layout.activity_main, null);
		ButterKnife.bind(this, view);
		return view;
	}

	private void set_thumbnail(String uid) {
		// The uid is upper-cased before going into the profile_image format string; the symbol
		// drawable shows while the image loads.
		String imageUrl = String.format(getString(R.string.profile_image), uid.toUpperCase());

		Glide.with(activity).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.symbol)).into(thumnail_image_);
	}

	/**
	 * Produces a fixed prefix, a 14-digit yyyyMMddHHmmss timestamp and the uid, separated by
	 * commas, so each redraw encodes the current second.
	 */
	public String makeQRText() {
		return String.format("JWU,%s,%s", DateUtil.getDate("yyyyMMddHHmmss"), uid_);

	}

	@Override
	public void onResume() {
		super.onResume();

		// A null balance counts as 0 and starts nothing; non-numeric text throws
		// NumberFormatException.
		int balance = 0;

		if (balance_ != null) {
			balance = Integer.parseInt(balance_);
		}

		if (AndroidUtil.getBooleanApiValue(activity, "is_authcode", true)) {
			if (balance > 0) {
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removing both messages ends the self-reposting loops, so no redraws touch the views
		// while the fragment is paused.
		if (handler.hasMessages(0))
			handler.removeMessages(0);

		if (handler.hasMessages(1))
			handler.removeMessages(1);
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
}
