/*
 * Shows a reissue screen with photo, id, name and department, plus a create button. Profile fields
 * come from the stored value, AES-decrypted with a key read from R.string.save_value_title. They
 * fall back to the host's "appInfo" extra when nothing is stored or decryption or parsing fails.
 * The host context must implement MobileIssuedClickListener, because onAttach casts it. The create
 * button forwards its view id to that listener once onResume has run.
 */
package com.seltano.mobileid.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.scottyab.aescrypt.AESCrypt;

import java.util.ArrayList;

import kr.ac.jwu.mobileid.R;

public class RecreateFragment extends Fragment {
	private static final String TAG = RecreateFragment.class.getSimpleName();
	private static final boolean LOG = false;
	private boolean  mypicture_used;

	private String name, number, deptcode;
	private String getStrVaule;

	/**
	 * Static, so it is shared by all instances; it is rewritten from the string resource on every
	 * onViewCreated.
	 */
	private static String CRYPTO_SEED_PASSWORD;

	@BindView(R.id.uid)
	TextView uid_;

	@BindView(R.id.deptcode)
	TextView deptcode_;

	@BindView(R.id.name)  TextView name_;

	@BindView(R.id.thumnail_image) ImageView thumnail_image_;

	@BindView(R.id.progress_bar) ProgressBar progressbar_;

	@BindView(R.id.create)
	Button create_;

	private MobileIssuedClickListener mobileIssuedClickListener;
    private Activity activity;

	public static RecreateFragment newInstance() {
		return new RecreateFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_re_create, null);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CRYPTO_SEED_PASSWORD = getString(R.string.save_value_title);
		// Read here as raw stored text and decrypted only in the else branch below.
		getStrVaule = AndroidUtil.getStringApiVaule(activity, getString(R.string.save_value_title));

		// Null or empty means no saved profile, so the intent extra is used directly.
		if (getStrVaule == null || getStrVaule.equalsIgnoreCase("")) {
			AppInfo appInfo = getAppInfo();

			String gubun_ = appInfo.getGubun();
			number = appInfo.getUid();
			deptcode= appInfo.getDeptCode();
			name = appInfo.getName();

		} else {
			try {
				// The decrypted text needs at least eight "/" tokens; fewer throws
				// IndexOutOfBoundsException, which the catch below turns into the extra fallback.
				// Only number, name and deptcode are kept in fields.
				String strReturn = AESCrypt.decrypt(CRYPTO_SEED_PASSWORD, getStrVaule).trim();

				ArrayList<String> array = AndroidUtil.stringToken(strReturn, "/");
				String gubun_ = array.get(0);
				number = array.get(1);
				name = array.get(2);
				deptcode= array.get(3);
				String str_time_ = array.get(4);
				String balance_ = array.get(5);

				String udid_ = array.get(6);
				String date_ = array.get(7);

			} catch (Exception e) {
				e.printStackTrace();
				AppInfo appInfo = getAppInfo();
				number = appInfo.getUid();
				deptcode = appInfo.getDeptCode();
				name = appInfo.getName();
			}
		}

		
		// Defaults to true, matching the photo setting the main card screen uses.
		mypicture_used = AndroidUtil.getBooleanApiValue(activity, "is_picture", true);

		if (mypicture_used) {
			set_thumbnail(number);
		} else {
			thumnail_image_.setImageResource(R.drawable.symbol);
		}
		// Literal "null" text shows as empty; a null field throws NullPointerException here.
		uid_.setText(number.equalsIgnoreCase("null") ? "" : number);
		name_.setText(name.equalsIgnoreCase("null") ? "" : name);
		deptcode_.setText(deptcode.equalsIgnoreCase("null") ? "" : deptcode);
	}

	@Override
	public void onResume() {
		
		// Attached on every resume, replacing the previous listener; the forwarded id is always
		// R.id.create.
		create_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mobileIssuedClickListener.onIssuedClick(v.getId());
			}
		});
		
		super.onResume();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException when the host does not implement the interface, before
		// activity is assigned.
		this.mobileIssuedClickListener = (MobileIssuedClickListener) context;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	private void set_thumbnail(String uid) {
		String imageUrl = String.format(getString(R.string.profile_image), uid.toUpperCase());

		Glide.with(activity).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.symbol)).into(thumnail_image_);
	}

	private Bundle getExtras() {
		return activity.getIntent().getExtras();
	}

	private AppInfo getAppInfo() {
		return getExtras().getParcelable("appInfo");
	}

	public interface MobileIssuedClickListener {
		void onIssuedClick(int resId);
	}

	/**
	 * Overrides the listener taken from the host in onAttach.
	 */
	public void setMobileIssuedClickListener(MobileIssuedClickListener mobileIssuedClickListener) {
		this.mobileIssuedClickListener = mobileIssuedClickListener;
	}
}
