/*
 * Shows a settings screen with the signed-in user's name and department, three on/off switches and
 * the app version, and handles logout. When its view is created it reads an encrypted stored
 * record, decrypts it with AESCrypt and splits it on "/" to fill the name and department. When
 * nothing is stored, it takes them from the AppInfo parcelable in the host activity's extras
 * instead. Each switch reads its boolean from storage through AndroidUtil, flips it, writes it
 * back and swaps the on/off icon, so storage rather than the fields holds the real state. Logout
 * clears the stored record and flags, starts LoginActivity and finishes the host.
 */
package com.seltano.mobileid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltano.mobileid.LoginActivity;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.scottyab.aescrypt.AESCrypt;

import java.util.ArrayList;

import kr.ac.jwu.mobileid.R;

/**
 * Acts as the single click listener for the logout button and the three switches, telling them
 * apart by view id in onClick.
 */
public class SettingFragment extends Fragment implements View.OnClickListener  {
    private static final String TAG = SettingFragment.class.getSimpleName();
    private final boolean LOG = false;

    /**
     * Host activity captured in onAttach; every storage call, the logout intent and the version
     * lookup pass it, so it has to be set before onViewCreated runs.
     */
    private Activity activity;

    /**
     * Cached switch states; onClick rereads storage before flipping, so these only mirror the last
     * value read.
     */
    private boolean is_autologin = false;
    private boolean is_authcode = false;
    private boolean is_picture = false;

    @BindView(R.id.deptcode) TextView deptcode_;
    @BindView(R.id.name) TextView name_;
    @BindView(R.id.logout) Button logout_;

    @BindView(R.id.autologin_layout) LinearLayout autologin_layout_;
    @BindView(R.id.authcode_layout) LinearLayout authcode_layout_;
    @BindView(R.id.picture_layout) LinearLayout picture_layout_;

    @BindView(R.id.imgbtn_is_autologin) ImageButton is_autologin_;
    @BindView(R.id.imgbtn_is_authcode) ImageButton is_authcode_;
    @BindView(R.id.imgbtn_is_picture) ImageButton is_picture_;

    @BindView(R.id.version) TextView version_;

    public static final int REQUEST_CODE = 2000;
    public static final int RESULT_LOGOUT = 500;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used; the bind call then
        // fills every @BindView field from this view, and those fields are usable only after this
        // method returns.
        View view = inflater.inflate(R.layout.activity_setting, null);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String token           = getString(R.string.save_value_title);
        // The same resource string is both the storage key here and the AESCrypt password at the
        // decrypt step below.
        String string_value    = AndroidUtil.getStringApiVaule(activity, getString(R.string.save_value_title));
        String gubun = "";
        String uid = "";
        String refreshTime = "";
        String balance = "";
        String deviceId = "";
        String time = "";
        String name = "";
        String deptcode = "";
        ArrayList<String> values;

        // An absent or empty stored record sends the name and department to the AppInfo fallback;
        // logout writes an empty string, so this branch is taken after a logout.
        if (string_value == null || string_value.equalsIgnoreCase("")) {
            AppInfo appInfo = getAppInfo();
            name           = appInfo.getName();
            deptcode       = appInfo.getDeptCode();
        } else {
            try {
                // The decrypted text is expected to hold eight "/"-separated fields in a fixed
                // order, of which only name and deptcode reach the screen.
                String string_value_de = AESCrypt.decrypt(token, string_value).trim();
                values = AndroidUtil.stringToken(string_value_de, "/");
                // A decrypt failure or a short token list throws, and the assignments stop where
                // it happens; with three tokens, for example, gubun, uid and name are set and
                // deptcode stays "".
                gubun = values.get(0);
                uid = values.get(1);
                name = values.get(2);
                deptcode = values.get(3);
                refreshTime = values.get(4);
                balance = values.get(5);
                deviceId = values.get(6);
                time = values.get(7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A stored literal "null" is shown as blank instead of as the word.
        name_.setText(name.equalsIgnoreCase("null")?"":name);
        deptcode_.setText(deptcode.equalsIgnoreCase("null")?"":deptcode);

        // Defaults differ: auto-login reads as off when never saved, while the auth code and
        // picture switches read as on.
        is_autologin = AndroidUtil.getBooleanApiValue(activity, getString(R.string.save_flag_title), false);
        if(is_autologin) {
            is_autologin_.setImageResource(R.drawable.on_btn);
        } else {
            is_autologin_.setImageResource(R.drawable.off_btn);
        }

        is_authcode = AndroidUtil.getBooleanApiValue(activity, "is_authcode", true);
        if(is_authcode) {
            is_authcode_.setImageResource(R.drawable.on_btn);
        } else {
            is_authcode_.setImageResource(R.drawable.off_btn);
        }

        is_picture = AndroidUtil.getBooleanApiValue(activity, "is_picture", true);
        if(is_picture) {
            is_picture_.setImageResource(R.drawable.on_btn);
        } else {
            is_picture_.setImageResource(R.drawable.off_btn);
        }

        logout_.setOnClickListener(this);
        is_autologin_.setOnClickListener(this);
        is_authcode_.setOnClickListener(this);
        is_picture_.setOnClickListener(this);

        // The version name comes from the host activity's package info via AndroidUtil.
        version_.setText(AndroidUtil.getVersionName(activity));
    }

    @Override
    public void onClick(View view) {
        // Each switch case rereads its stored value, then writes the inverse and sets the matching
        // icon; a stored true for "is_picture" becomes false and shows off_btn. The default in
        // each read matches the one in onViewCreated, so a first tap flips from the same state the
        // screen showed.
        switch (view.getId()) {
            case R.id.logout:
                logout();
                break;
            case R.id.imgbtn_is_autologin:
                is_autologin = AndroidUtil.getBooleanApiValue(activity, getString(R.string.save_flag_title), false);

                if(is_autologin) {
                    is_autologin_.setImageResource(R.drawable.off_btn);
                    AndroidUtil.saveBooleanApiValue(activity, getString(R.string.save_flag_title), false);
                } else {
                    is_autologin_.setImageResource(R.drawable.on_btn);
                    AndroidUtil.saveBooleanApiValue(activity, getString(R.string.save_flag_title), true);
                }
                break;
            case R.id.imgbtn_is_authcode:
                is_authcode = AndroidUtil.getBooleanApiValue(activity, "is_authcode", true);

                if(is_authcode) {
                    is_authcode_.setImageResource(R.drawable.off_btn);
                    AndroidUtil.saveBooleanApiValue(activity, "is_authcode", false);
                } else {
                    is_authcode_.setImageResource(R.drawable.on_btn);
                    AndroidUtil.saveBooleanApiValue(activity, "is_authcode", true);
                }
                break;
            case R.id.imgbtn_is_picture:
                is_picture = AndroidUtil.getBooleanApiValue(activity, "is_picture", true);

                if(is_picture) {
                    is_picture_.setImageResource(R.drawable.off_btn);
                    AndroidUtil.saveBooleanApiValue(activity, "is_picture", false);
                } else {
                    is_picture_.setImageResource(R.drawable.on_btn);
                    AndroidUtil.saveBooleanApiValue(activity, "is_picture", true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the context is not an Activity, activity stays null and every later call that passes
        // it receives null.
        if(context instanceof Activity) {
            this.activity = (Activity)context;
        }
    }

    private void logout()
    {
        // The encrypted record, auto-login flag and device id are cleared before LoginActivity
        // starts.
        AndroidUtil.saveStringApiVaule(activity, getString(R.string.save_value_title), "");
        AndroidUtil.saveBooleanApiValue(activity, getString(R.string.save_flag_title), false);
        AndroidUtil.saveStringApiVaule(activity, getString(R.string.save_value_udid), "");

        Intent intent = new Intent(activity, LoginActivity.class);

        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
        // finish() below closes the host as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET) ;
        startActivity(intent);

        activity.finish();
    }

    private Bundle getExtras() {
        return activity.getIntent().getExtras();
    }

    /**
     * Reads the AppInfo parcelable the host activity received under the "appInfo" extra.
     */
    private AppInfo getAppInfo() {
        return getExtras().getParcelable("appInfo");
    }
}
