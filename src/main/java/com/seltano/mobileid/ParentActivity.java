/*
 * Runs the mobile ID home screen: a menu of buttons swaps fragments in one container, an issue
 * flow asks the server for the user's ID data, and a beacon scan backs a dorm-room door request.
 * onCreate reads the intent extras, loads the stored device UUID and sets chasu from the balance;
 * chasu must be above zero before most menu buttons react. Issuing goes from RecreateFragment to
 * onIssuedClick, then checkUUID (until it gets one "F" reply), then publishUpdate, which stores
 * the returned data and sets chasu. For the gate, GateFragment posts beacons to the handler, and
 * BeaconCheck replies through callbacks that either retry, call dormAction or report failure.
 * Network callbacks run on worker executors, so every UI change goes through runOnUiThread.
 */
package com.seltano.mobileid;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.seltano.mobileid.task.BeaconCheck;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.seltano.mobileid.util.BeaconInfo;
import com.seltano.mobileid.util.DateUtil;
import com.seltano.mobileid.view.GateFragment;
import com.seltano.mobileid.view.MainFragment;
import com.seltano.mobileid.view.RecreateFragment;
import com.seltano.mobileid.view.SettingFragment;
import com.seltano.mobileid.view.WebViewFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import kr.ac.jwu.mobileid.R;

import okhttp3.Response;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is its own click listener for the menu buttons and the RecreateFragment issue callback. As a
 * BeaconConsumer, passing it to BeaconManager.bind in initBeacon leads to onBeaconServiceConnect.
 */
public class ParentActivity extends FragmentActivity implements View.OnClickListener, RecreateFragment.MobileIssuedClickListener, BeaconConsumer {
    private static final String TAG = ParentActivity.class.getSimpleName();

    @BindView(R.id.parent_layout) LinearLayout parent_layout;
    @BindView(R.id.top_line) ImageView top_line_image_;
    @BindView(R.id.main_gate_button_layout) LinearLayout gatebutton_layout_;
    @BindView(R.id.main_studentid_button_layout) LinearLayout studentidbutton_layout_;
    @BindView(R.id.main_restudentid_button_layout) LinearLayout re_studentidbutton_layout_;
    @BindView(R.id.main_help_button_layout) LinearLayout helpbutton_layout_;
    @BindView(R.id.main_setting_button_layout) LinearLayout settingbutton_layout_;
    @BindView(R.id.menu_layout) LinearLayout menu_layout;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    /**
     * Static, so the asset font is loaded once per process and reused by later instances of this
     * activity.
     */
    private static Typeface mTypeface;
    private MainFragment mainFragment;
    private RecreateFragment recreateFragment;
    private SettingFragment settingFragment;
    private WebViewFragment webViewFragment;
    private GateFragment gateFragment;

    /**
     * These three fields are captured in onCreate. The main ID screen forces brightness to 1, and
     * the other tabs put back the windowBrightness value read at start-up.
     */
    private WindowManager.LayoutParams windowLp;
    private Window window;
    private float windowBrightness;

    /**
     * Filled from string resources in onCreate and used as seeds for the encrypted preference
     * reads and writes. The udid resource also serves as its own storage key.
     */
    private static String CRYPTO_SEED_PASSWORD;
    private static String CRYPTO_SEED_INFO_PASSWORD;
    private BeaconManager beaconManager;
    private String getStrUuid;
    private BeaconCheck beaconCheck;

    /**
     * uid is reloaded from preferences in onIssuedClick and in dormAction before each request that
     * sends it.
     */
    protected String uid;
    protected String upw;

    /**
     * Stays false until checkUUID gets an "F" reply. After that, onIssuedClick skips the UUID
     * check and calls publishUpdate directly.
     */
    protected boolean UuidFlag = false;
    private ProgressDialog progressDialog;

    /**
     * Parsed from the balance string. A value above 0 enables the student ID, gate, help and
     * setting buttons, while the reissue button ignores it. publishUpdate replaces it once the
     * user confirms the issue dialog.
     */
    private int chasu = 0;

    /**
     * Back-press state: isFinish arms the exit and startTime holds the arming time in whole
     * seconds.
     */
    private boolean isFinish = false;
    private long startTime = 0;

    /**
     * Created on the UI thread, so handleMessage runs there. Each message has what=1 and carries a
     * List<BeaconInfo> in obj, sent with a 1000 ms delay by both the gate listener and
     * reCheckBeacon.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            beaconCheck.checkBeaconCount((List<BeaconInfo>) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        ButterKnife.bind(this);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so the ID
        // screen can't be captured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // getBoolean returns false when the key is absent, which selects the non-dorm layout.
        boolean isDorm = getExtras().getBoolean("isDorm");

        Log.d(TAG, "isDorm : " + isDorm);

        // Exactly one of the gate and reissue buttons is visible: dorm users get the gate button
        // and everyone else gets reissue.
        if (isDorm) {
            re_studentidbutton_layout_.setVisibility(View.GONE);
            gatebutton_layout_.setVisibility(View.VISIBLE);
        } else {
            gatebutton_layout_.setVisibility(View.GONE);
            re_studentidbutton_layout_.setVisibility(View.VISIBLE);
        }

        // 글꼴 적용
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        }
        setGlobalFont((ViewGroup) findViewById(android.R.id.content));

        CRYPTO_SEED_PASSWORD = getString(R.string.save_value_title);
        CRYPTO_SEED_INFO_PASSWORD = getString(R.string.save_value_udid);

        // Reads the stored device UUID, decrypting it with the udid resource used as both key and
        // seed. publishUpdate writes it back under the same pair.
        getStrUuid = AndroidUtil.getStringApiVauleDec(this, CRYPTO_SEED_INFO_PASSWORD, CRYPTO_SEED_INFO_PASSWORD);

        window = getWindow();
        windowLp = window.getAttributes();
        // Saved before initView sets brightness to 1, so the tabs can later put back the window's
        // original value.
        windowBrightness = windowLp.screenBrightness;

        parent_layout.setBackgroundResource(R.drawable.main_bg);

        AndroidUtil.bluetoothEnable();

        studentidbutton_layout_.setOnClickListener(this);
        re_studentidbutton_layout_.setOnClickListener(this);
        helpbutton_layout_.setOnClickListener(this);
        settingbutton_layout_.setOnClickListener(this);
        gatebutton_layout_.setOnClickListener(this);

        // The balance comes from the parcelable on the intent. A null balance gives 0, "3" gives
        // 3, and a non-numeric string throws NumberFormatException.
        AppInfo appInfo = getIntent().getParcelableExtra("appInfo");

        String balance = appInfo.getBalance();

        chasu = (balance != null) ? Integer.parseInt(balance) : 0;

        // initView must run after windowLp is read. initBeacon creates beaconCheck, which handler
        // messages later rely on.
        initView();

        initBeacon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 and 0 turns off the enter and exit animation when the activity resumes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Unbinds from the beacon service, and removeMessages(1) drops pending delayed beacon
        // checks so none reach beaconCheck after destroy.
        beaconManager.unbind(this);
        if (handler != null) {
            handler.removeMessages(1);
        }
        super.onDestroy();
    }

    /**
     * Each fragment is created once and reused on every tab switch. The gate listener shows a
     * non-cancelable dialog and queues the beacon list for BeaconCheck one second later.
     */
    private void initView() {
        mainFragment = MainFragment.newInstance();
        recreateFragment = RecreateFragment.newInstance();
        settingFragment = SettingFragment.newInstance();
        webViewFragment = WebViewFragment.newInstance();
        gateFragment = GateFragment.newInstance();
        gateFragment.setDormActionListener(beacons -> {
            Log.d(TAG, beacons.toString());
            progressDialog = new ProgressDialog(ParentActivity.this);
            progressDialog.setMessage("생활관 해당 호실 위치 정보를 확인하고 있습니다.");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Message.obtain sets what=1 and obj=beacons; handleMessage casts obj back to
            // List<BeaconInfo>.
            handler.sendMessageDelayed(Message.obtain(handler, 1, beacons), 1000);
        });

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        // The start-up tab is the ID screen, so brightness is forced to the maximum of 1.
        windowLp.screenBrightness = 1;
        window.setAttributes(windowLp);

        studentidbutton_layout_.setSelected(true);

        // The first fragment is added to the empty container; later switches use replaceFragment.
        fm.add(R.id.fragment, mainFragment).commit();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");

        // Exiting takes two presses within five seconds. isFinish is never reset, so once armed
        // each press is compared with startTime. For example, with startTime 100 a press at 104
        // exits (105 > 104), while a press at 106 resets startTime to 106 and shows the toast
        // again.
        if (!isFinish) {
            isFinish = true;
            startTime = System.currentTimeMillis() / 1000;
            Toast.makeText(this, getString(R.string.please_back), Toast.LENGTH_SHORT).show();
        } else {
            long endTime = System.currentTimeMillis() / 1000;
            Log.d(TAG, "startTime:" + startTime + ", endTime:" + endTime);
            if (startTime + 5 > endTime) {
                this.finish();
            } else {
                startTime = System.currentTimeMillis() / 1000;
                Toast.makeText(this, getString(R.string.please_back), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A depth-first walk: any TextView subclass, Buttons included, gets mTypeface, and other
     * ViewGroups are searched in turn.
     */
    void setGlobalFont(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(mTypeface);
            else if (child instanceof ViewGroup)
                setGlobalFont((ViewGroup) child);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch clears the menu selection, sets brightness, swaps the fragment and marks its
        // own button. The reissue case has no chasu check, so a user with a zero balance can still
        // reach the issue screen.
        switch (v.getId()) {
            case R.id.main_studentid_button_layout:
                if (chasu > 0)
                    changeMainFragment();
                break;
            case R.id.main_gate_button_layout:
                if (chasu > 0) {
                    changeState();
                    windowLp.screenBrightness = windowBrightness;
                    window.setAttributes(windowLp);
                    replaceFragment(gateFragment);
                    gatebutton_layout_.setSelected(true);
                }
                break;
            case R.id.main_restudentid_button_layout:
                changeState();
                windowLp.screenBrightness = windowBrightness;
                window.setAttributes(windowLp);
                replaceFragment(recreateFragment);
                re_studentidbutton_layout_.setSelected(true);
                break;
            case R.id.main_help_button_layout:
                if (chasu > 0) {
                    changeState();
                    windowLp.screenBrightness = windowBrightness;
                    window.setAttributes(windowLp);
                    replaceFragment(webViewFragment);
                    helpbutton_layout_.setSelected(true);
                }
                break;
            case R.id.main_setting_button_layout:
                if (chasu > 0) {
                    changeState();
                    windowLp.screenBrightness = windowBrightness;
                    window.setAttributes(windowLp);
                    replaceFragment(settingFragment);
                    settingbutton_layout_.setSelected(true);
                }
                break;
        }
    }

    /**
     * Only R.id.create is handled; any other type is ignored.
     */
    @Override
    public void onIssuedClick(int type) {
        switch (type) {
            case R.id.create:
                // The ID is read plainly and the password is decrypted with CRYPTO_SEED_PASSWORD
                // before either request runs.
                uid = AndroidUtil.getStringApiVaule(this, getString(R.string.save_value_id));

                upw = AndroidUtil.getStringApiVauleDec(this, getString(R.string.save_value_pw), CRYPTO_SEED_PASSWORD);

                if (!UuidFlag) {
                    checkUUID();
                } else {
                    publishUpdate();
                }
                break;
        }
    }

    /**
     * Returns to the ID screen at full brightness; it is used by the menu and by the issue
     * dialog's OK button.
     */
    private void changeMainFragment() {
        changeState();
        windowLp.screenBrightness = 1;
        window.setAttributes(windowLp);
        replaceFragment(mainFragment);
        studentidbutton_layout_.setSelected(true);
    }

    /**
     * Assumes the menu buttons are direct children of menu_layout, since only that level is
     * cleared.
     */
    private void changeState() {
        for (int i = 0; i < menu_layout.getChildCount(); i++) {
            menu_layout.getChildAt(i).setSelected(false);
        }
    }

    private void replaceFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f).commit();
    }

    /**
     * Posts the upper-cased ID as u and the device UUID as udid as query parameters. Every "F"
     * reply sets UuidFlag, so the next issue press goes straight to publishUpdate. The
     * "DifferentUUID" reason also shows a notice. Any other first token calls publishUpdate at
     * once from this callback thread.
     */
    private void checkUUID() {
        String url = getString(R.string.check_uuid);
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("u", uid.toUpperCase());
        queryParams.put("udid", getStrUuid);

        Log.e(TAG, "requrl = " + url + "?" + queryParams.toString());

        startProgress();

        // Each request gets a new single-thread executor, and the listener runs on it, not on the
        // UI thread.
        AndroidNetworking.post(url).addQueryParameter(queryParams).setPriority(Priority.MEDIUM)
                .setExecutor(Executors.newSingleThreadExecutor()).build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        stopProgress();

                        String responseString = null;

                        try {
                            responseString = new String(response.body().bytes(), StandardCharsets.UTF_8);
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> AndroidUtil.showAlert(ParentActivity.this, getString(R.string.ioexception)));
                            return;
                        }

                        // The body is trimmed and split on '^', so "F^DifferentUUID" gives ["F",
                        // "DifferentUUID"].
                        ArrayList<String> result = AndroidUtil.stringToken(responseString.trim(), "^");

                        if (result.get(0).equalsIgnoreCase("F")) {

                            String message = result.get(1);

                            Log.e(TAG, " message = " + message);

                            if (message.equalsIgnoreCase("DifferentUUID")) {
                                runOnUiThread(() -> {
                                    new AlertDialog.Builder(ParentActivity.this)
                                            .setTitle("안내")
                                            .setMessage(R.string.chk_duple_text)
                                            .setPositiveButton(getString(R.string.publish),
                                                    (dialog, which) -> {
                                                        dialog.dismiss();
                                                    }).show();
                                });
                            }

                            ParentActivity.this.UuidFlag = true;
                        } else {
                            publishUpdate();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.i(TAG, " on_error ===== statusCode = " + error.getErrorCode());
                        stopProgress();

                        runOnUiThread(() -> {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ParentActivity.this);
                            // default sits above 400 and 503 and falls into their branch, so every
                            // code except 408 shows the generic I/O message, and 408 shows the
                            // timeout message.
                            switch (error.getErrorCode()) {
                                default:
                                case 400:
                                case 503:
                                    alertDialog.setMessage(getString(R.string.ioexception));
                                    alertDialog.setNeutralButton(getString(android.R.string.ok),
                                            (dialog, which) -> {
                                                dialog.dismiss();
                                            });
                                    alertDialog.show();
                                    break;
                                case 408:
                                    alertDialog.setMessage(getString(R.string.socket_timeout));
                                    alertDialog.setNeutralButton(getString(android.R.string.ok),
                                            (dialog, which) -> {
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
     * Sends the same u and udid as checkUUID plus plat=android. A "T" reply needs seven '^'
     * tokens: flag, gubun_, number, name_, major, refresh time and balance. These are stored
     * encrypted and shown in a dialog whose OK button sets chasu and opens the ID screen.
     */
    public void publishUpdate() {
        String url = getString(R.string.publish_update);
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("u", uid.toUpperCase());
        queryParams.put("udid", getStrUuid);
        queryParams.put("plat", "android");

        startProgress();

        Log.e(TAG, "requrl = " + url + "?" + queryParams.toString());

        AndroidNetworking.post(url).addQueryParameter(queryParams).setPriority(Priority.MEDIUM)
                .setExecutor(Executors.newSingleThreadExecutor()).build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        stopProgress();

                        String responseString = null;

                        try {
                            responseString = new String(response.body().bytes(), StandardCharsets.UTF_8);
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> AndroidUtil.showAlert(ParentActivity.this, getString(R.string.ioexception)));
                            return;
                        }

                        ArrayList<String> result = AndroidUtil.stringToken(responseString.trim(), "^");

                        if (result.get(0).equalsIgnoreCase("T")) {
                            Log.i(TAG, "result = [" + result + "]");

                            final String gubun_ = result.get(1);
                            final String number = result.get(2);
                            final String name_ = result.get(3);
                            final String major = result.get(4);
                            final String str_time = result.get(5);
                            final String balance = result.get(6);

                            // The time token must be an integer, or parsing throws here.
                            int refreshTime = Integer.parseInt(str_time);

                            Log.i(TAG, "gubun_ = [" + gubun_ + "]");
                            Log.i(TAG, "number = [" + number + "]");
                            Log.i(TAG, "name_ = [" + name_ + "]");
                            Log.i(TAG, "major = [" + major + "]");
                            Log.i(TAG, "str_time = [" + str_time + "]");
                            Log.i(TAG, "balance = [" + balance + "]");

                            // Slash-joined and rebuilt from the parsed int, so tokens
                            // "A","12","N","M","030","2" with uuid U and date D become
                            // "A/12/N/M/30/2/U/D".
                            String info_data = gubun_ + "/" + number + "/" + name_ + "/" + major + "/" + refreshTime + "/" + balance + "/" + getStrUuid + "/" + DateUtil.getDate();

                            // If either encrypted save throws, the trace is printed and the
                            // success dialog is still shown.
                            try {
                                AndroidUtil.saveStringApiVauleEnc(ParentActivity.this
                                        , getString(R.string.save_value_title), info_data, CRYPTO_SEED_PASSWORD);

                                AndroidUtil.saveStringApiVauleEnc(ParentActivity.this, getString(R.string.save_value_udid), getStrUuid, CRYPTO_SEED_INFO_PASSWORD);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ParentActivity.this);
                                builder.setTitle("안내");
                                // A balance of exactly "1" gets the first-issue message, and any
                                // other value the reissue message.
                                if (balance.equalsIgnoreCase("1")) {
                                    builder.setMessage(getString(R.string.publish_complete));
                                } else {
                                    builder.setMessage(getString(R.string.publish_re_complete));
                                }
                                builder.setCancelable(false);
                                builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                                    // chasu only changes when OK is pressed, and the gated menu
                                    // buttons wait for that. A non-numeric balance throws here.
                                    ParentActivity.this.chasu = Integer.parseInt(balance);
                                    changeMainFragment();
                                });
                                builder.show();
                            });
                        } else {
                            // Any first token other than "T" shows the publish-failed alert.
                            runOnUiThread(() -> {
                                AndroidUtil.showAlert(ParentActivity.this, getString(R.string.publish_failed));
                            });
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.i(TAG, " on_error ===== statusCode = " + error.getErrorCode());
                        stopProgress();

                        runOnUiThread(() -> {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ParentActivity.this);
                            switch (error.getErrorCode()) {
                                default:
                                case 400:
                                case 503:
                                    alertDialog.setMessage(getString(R.string.ioexception));
                                    alertDialog.setNeutralButton(getString(android.R.string.ok),
                                            (dialog, which) -> {
                                                dialog.dismiss();
                                            });
                                    alertDialog.show();
                                    break;
                                case 408:
                                    alertDialog.setMessage(getString(R.string.socket_timeout));
                                    alertDialog.setNeutralButton(getString(android.R.string.ok),
                                            (dialog, which) -> {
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
     * Clearing the notifiers first keeps a reconnect from adding a second listener. Each non-empty
     * ranging batch goes to beaconCheck, and the Region with all identifiers null matches every
     * beacon the parser accepts.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier((beacons, region) -> {
            if (beacons.size() > 0) {
                if (beaconCheck != null) {
                    beaconCheck.didRangeBeaconsInRegion(beacons);
                }

                Log.i(TAG, "The first beacon I see is about " + beacons.iterator().next().getDistance() + " meters away.");
            }
        });

        try {
            beaconManager.startRangingBeaconsInRegion(new Region("All", null, null, null));
        } catch (RemoteException e) {}
    }

    private void initBeacon() {
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The layout matches 0215 at bytes 2-3, reads a 16-byte identifier at 4-19 and two 2-byte
        // identifiers at 20-21 and 22-23, and takes the power byte at 24.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // bind connects asynchronously, and ranging starts only in onBeaconServiceConnect.
        beaconManager.bind(this);

        initBeaconCheck();
    }

    /**
     * BeaconCheck ends a check in one of three ways: success calls dormAction, recheck posts the
     * list again after one second (repeating until success or failure), and failure closes the
     * dialog and shows the no-access alert.
     */
    private void initBeaconCheck() {
        beaconCheck = new BeaconCheck();
        beaconCheck.registerCallback(new BeaconCheck.ICallback() {
            @Override
            public void successCheckBeacon(BeaconInfo beaconInfo) {
                dormAction();
            }

            @Override
            public void reCheckBeacon(List<BeaconInfo> beacons) {
                handler.sendMessageDelayed(Message.obtain(handler, 1, beacons), 1000);
            }

            @Override
            public void failedCheckBeacon() {
                progressDialog.dismiss();
                emptyBeacon();
            }
        });
    }

    /**
     * Sends the stored ID as idno, not upper-cased. The JSON reply's message is shown whatever its
     * state is, and the dialog is dismissed in finally. The gate listener normally creates
     * progressDialog first, so that dialog is reused and the null branch only covers a call with
     * no dialog yet.
     */
    public void dormAction() {
        String url = getString(R.string.dorm_action);
        uid = AndroidUtil.getStringApiVaule(this, getString(R.string.save_value_id));

        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("idno", uid);

        if (progressDialog == null) {
            runOnUiThread(() -> {
                progressDialog = new ProgressDialog(ParentActivity.this);
                progressDialog.setMessage("생활관 해당 호실 정보를 확인하고 있습니다.");
                progressDialog.setCancelable(false);
                progressDialog.show();
            });
        }

        Log.e(TAG, "requrl = " + url + "?" + queryParams.toString());

        AndroidNetworking.post(url).addQueryParameter(queryParams).setPriority(Priority.MEDIUM)
                .setExecutor(Executors.newSingleThreadExecutor()).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        runOnUiThread(() -> {
                            try {
                                if ("T".equalsIgnoreCase(response.getString("state"))) {
                                    AndroidUtil.showAlert(ParentActivity.this, response.getString("message"));
                                } else {
                                    AndroidUtil.showAlert(ParentActivity.this, response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                progressDialog.dismiss();
                            }
                        });
                    }

                    // Any network or parse failure closes the dialog and shows the generic I/O
                    // alert.
                    @Override
                    public void onError(ANError error) {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            AndroidUtil.showAlert(ParentActivity.this, getString(R.string.ioexception));
                        });
                    }
                });
    }

    /**
     * Both progress helpers post to the UI thread, so the network callbacks can call them from
     * their executor threads.
     */
    private void startProgress() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    private void stopProgress() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Shown when BeaconCheck reports failure; the text says the door can't be opened from the
     * current location.
     */
    private void emptyBeacon() {
        AndroidUtil.showAlert(this, "현재 위치에서 해당 호실 문을 열수 없습니다.");
    }

    /**
     * Both helpers read the intent extras; onCreate relies on this for isDorm.
     */
    private Bundle getExtras() {
        return getIntent().getExtras();
    }

    /**
     * Reads the same "appInfo" key that onCreate fetches straight from the intent.
     */
    private AppInfo getAppInfo() {
        return getExtras().getParcelable("appInfo");
    }
}
