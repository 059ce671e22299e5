/*
 * Collects an id and password, posts them with the stored device identifier to the login URL, and
 * on success opens ParentActivity with an AppInfo built from the reply. The reply is a
 * caret-separated token list whose first token is T on success. After it arrives, a second request
 * fetches a dorm state, and every outcome of that request ends in goParent, which stores a
 * slash-joined profile record and picks the next screen. On a later launch, checkAutoLogin can
 * rebuild AppInfo from that record and skip the network. A balance of -1 goes through
 * RecreateActivity, and its OK result is forwarded in onActivityResult.
 */
package com.seltano.mobileid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.seltano.mobileid.task.ActivityTask;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.seltano.mobileid.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.security.auth.x500.X500Principal;

import kr.ac.jwu.mobileid.R;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Subject name that isDebuggable compares against each signing certificate; a match means the
     * app is signed with the standard Android debug key.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Ties the startActivityForResult call in goParent to the matching case in onActivityResult.
     */
    private static final int RECREATE_REQ_CODE = 7777;

    @BindView(R.id.edit_id) EditText edit_id_;

    @BindView(R.id.edit_pw) EditText edit_pw_;

    @BindView(R.id.login_button) Button login_button_layout_;

    @BindView(R.id.chk_login) CheckBox check_login;

    @BindView(R.id.progress_bar) ProgressBar progressbar_;

    /**
     * Static, so the font asset is loaded once per process and reused by later instances of this
     * activity.
     */
    private static Typeface mTypeface;

    public SharedPreferences pref;
    private String deviceId;
    /**
     * Mirrors the remember checkbox; it is saved under the flag key when the button is pressed,
     * and checkAutoLogin reads that flag on the next launch.
     */
    private boolean mCryptoMode = false;
    /**
     * Both seeds are static and are assigned from string resources in initView, before
     * checkDeviceId and checkAutoLogin use them.
     */
    private static String CRYPTO_SEED_PASSWORD;
    private static String CRYPTO_SEED_INFO_PASSWORD;

    /**
     * Decrypted profile record; only checkAutoLogin sets it, and goParent only logs it.
     */
    private String getStrValue;

    /**
     * Dorm flag, set from the server in dormInfo or from preferences in checkAutoLogin, and put
     * into every bundle sent to ParentActivity.
     */
    private boolean isDorm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        // Without a network, initView never runs, so no listeners are attached and only the alert
        // is shown.
        if(AndroidUtil.is_network_setting(this)) {

            initView();

        } else {
            AndroidUtil.showAlert(this, getString(R.string.network_not_connect));
        }
    }

    private void initView() {

        if(mTypeface == null) {
            mTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        }

        // Starts from the content root, so every TextView in the layout gets the font, including
        // the EditTexts, Button and CheckBox, which subclass TextView.
        setGlobalFont((ViewGroup) findViewById(android.R.id.content));


        edit_id_.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done or unspecified actions hide the keyboard and return true to consume the event;
        // other actions fall through to default handling.
        edit_id_.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_id_.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        // The hint is cleared while the field has focus and restored when it loses focus; both
        // branches request the soft keyboard.
        edit_id_.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                edit_id_.setHint("");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edit_id_, InputMethodManager.SHOW_FORCED);
            } else {
                edit_id_.setHint(getString(R.string.input_id));
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edit_id_, InputMethodManager.SHOW_FORCED);
            }
        });



        edit_pw_.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit_pw_.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_pw_.getWindowToken(), 0);

                return true;
            }
            return false;
        });

        edit_pw_.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                edit_pw_.setHint("");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edit_pw_, InputMethodManager.SHOW_FORCED);
            } else {
                edit_pw_.setHint(getString(R.string.input_pw));
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edit_pw_, InputMethodManager.SHOW_FORCED);
            }
        });

        // The checkbox only updates the field here; its value is persisted when the login button
        // is pressed.
        check_login.setOnCheckedChangeListener((buttonView, isChecked) -> mCryptoMode = isChecked);
        // These must be assigned before checkDeviceId and checkAutoLogin below, which pass them as
        // seeds.
        CRYPTO_SEED_PASSWORD = getString(R.string.save_value_title);
        CRYPTO_SEED_INFO_PASSWORD = getString(R.string.save_value_udid);

        checkDeviceId();

        // goParent writes isDormCheck as true, so auto-login is tried only after an earlier login
        // reply has reached goParent.
        boolean isDormCheck = AndroidUtil.getBooleanApiValue(this, "isDormCheck", false);

        if (isDormCheck) {
            checkAutoLogin();
        }

        // Fills in the test credentials from resources when the app carries the debug signature,
        // and empties both fields otherwise.
        checkDebuggingMode();

        // 로그인 버튼 Click
        LoginButtonClick();

    }

    private void LoginButtonClick() {
        login_button_layout_.setOnClickListener((View view) -> {
            String id = edit_id_.getText().toString();
            String pw = edit_pw_.getText().toString();
            // Both fields must be non-empty before the progress bar shows and the request starts.
            if (id.length() > 0 && pw.length() > 0) {
                startProgress();

                Log.i(TAG, "mCryptoMode = " + mCryptoMode);
                Log.i(TAG, "mCryptoMode = " + edit_id_.getText().toString());

                // The flag, id and password are saved before the request is sent, so they persist
                // whatever the server replies.
                AndroidUtil.saveBooleanApiValue(this, getString(R.string.save_flag_title), mCryptoMode);
                AndroidUtil.saveStringApiVaule(this, getString(R.string.save_value_id), edit_id_.getText().toString());
                AndroidUtil.saveStringApiVauleEnc(this, getString(R.string.save_value_pw), edit_pw_.getText().toString(), CRYPTO_SEED_PASSWORD);

                loginAccess();

            } else {

                // Reached when either field is empty; an alert asks for both.
                if(edit_id_.getText().toString().equals("") || edit_pw_.getText().toString().equals("")) {

                    AndroidUtil.showAlert(this, "아이디 또는 패스워드를 입력해주세요.");

                }
            }
        });

    }

    private void loginAccess() {

        final String reqUrl = getString(R.string.login_access);
        Map<String, String> loginParams = new HashMap<>();
        // The id is sent in upper case, while dormInfo sends it as typed.
        loginParams.put("u", edit_id_.getText().toString().toUpperCase());
        loginParams.put("p", edit_pw_.getText().toString());
        // deviceId is the value checkDeviceId decrypted in initView.
        loginParams.put("udid", deviceId);
        loginParams.put("plat", "android");
        Log.e(TAG, "reqUrl = " + reqUrl);

        // Each request gets a new single-thread executor, and its callbacks run off the main
        // thread, so UI work below goes through runOnUiThread.
        AndroidNetworking
                .post(reqUrl)
                .addQueryParameter(loginParams)
                .setPriority(Priority.MEDIUM)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            if (response.body() != null) {
                                // The body is split on '^'; for example
                                // "T^S^1234^NAME^D01^30^5000" gives seven tokens, with T at index
                                // 0 and the balance 5000 at index 6.
                                ArrayList<String> list = AndroidUtil.stringToken(response.body().string(), "^");
                                // The list is passed on whatever its first token is, so failed
                                // logins also pass through dormInfo before goParent reports them.
                                dormInfo(list);
                            }
                        } catch (IOException e) {
                            stopProgress();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.i(TAG, " on_error ===== statusCode = " + error.getErrorCode());
                        stopProgress();

                        runOnUiThread(() -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                            int ack_code = error.getErrorCode();

                            // default is grouped with 503 and 400, so every code other than 408
                            // shows the generic I/O message; only 408 shows the timeout message.
                            switch (ack_code) {
                                default:
                                case 503:
                                case 400: {
                                    builder.setMessage(getString(R.string.ioexception));
                                    builder.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                                    builder.show();
                                }
                                break;

                                case 408: {
                                    builder.setMessage(getString(R.string.socket_timeout));
                                    builder.setNeutralButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                                    builder.show();
                                }
                                break;
                            }
                        });
                    }
                });
    }

    private void checkDebuggingMode() {
        if (this.isDebuggable(this)) {
            edit_id_.setText(getString(R.string.test_id));
            edit_pw_.setText(getString(R.string.test_pw));
        } else {
            edit_id_.setText("");
            edit_pw_.setText("");
        }
    }

    /**
     * Rebuilds AppInfo from the record goParent stored, without contacting the server.
     */
    private void checkAutoLogin() {
        boolean getFlagValue = AndroidUtil.getBooleanApiValue(this, getString(R.string.save_flag_title), false);
        Log.e(TAG, " getFlagValue = " + getFlagValue);

        if (getFlagValue) {
            try {
                // Key and seed match the save in goParent.
                getStrValue = AndroidUtil.getStringApiVauleDec(this, getString(R.string.save_value_title), CRYPTO_SEED_PASSWORD);
                Log.e(TAG, " getStrValue = " + getStrValue);

                // The record is gubun/uid/name/deptCode/refreshTime/balance/deviceId/timestamp.
                // Index 6 is skipped and the deviceId field is used instead; index 7 is the
                // yyyyMMddHHmmss timestamp.
                ArrayList<String> list = AndroidUtil.stringToken(getStrValue, "/");
                String gubun = list.get(0);
                String uid = list.get(1);
                String name = list.get(2);
                String deptCode = list.get(3);
                String refreshTime = list.get(4);
                String balance = list.get(5);

                String time = list.get(7);

                long difference = DateUtil.getDifference(time);

                // Auto-login goes ahead only when DateUtil.getDifference of the stored timestamp
                // is greater than -3. Otherwise the checkbox is unchecked, and through its
                // listener mCryptoMode becomes false.
                if (difference > -3) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setGubun(gubun);
                    appInfo.setUid(uid);
                    appInfo.setName(name);
                    appInfo.setDeptCode(deptCode);
                    appInfo.setBalance(balance);
                    // parseInt needs the refreshTime token to be an integer string; a failure
                    // lands in the catch below.
                    appInfo.setRefreshTime(Integer.parseInt(refreshTime));
                    appInfo.setDeviceId(LoginActivity.this.deviceId);

                    isDorm = AndroidUtil.getBooleanApiValue(this, "isDorm", false);

                    Intent intent = new Intent(LoginActivity.this, ParentActivity.class);
                    // CLEAR_TOP removes activities above an existing ParentActivity instance on
                    // the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appInfo", appInfo);
                    bundle.putBoolean("isDorm", isDorm);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } else {
                    check_login.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkDeviceId() {
        // Reads the identifier IntroActivity stored, using the same resource as both key and seed.
        deviceId = AndroidUtil.getStringApiVauleDec(this, getString(R.string.save_value_udid), CRYPTO_SEED_INFO_PASSWORD);
        Log.e(TAG, " deviceId = " + deviceId);
    }

    /**
     * Fetches the dorm state for the typed id, then always calls goParent with the login tokens it
     * was given.
     */
    private void dormInfo(final List<String> result) {
        final String reqUrl = getString(R.string.dorm_info);
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("idno", edit_id_.getText().toString());

        Log.e(TAG, "requrl = " + reqUrl + "?" + loginParams.toString());

        AndroidNetworking
                .post(reqUrl)
                .addQueryParameter(loginParams)
                .setPriority(Priority.MEDIUM)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, response.toString());

                            final String state = response.getString("state");
                            // State T (any case) sets the flag true and anything else sets it
                            // false; the result is saved for checkAutoLogin to reuse.
                            isDorm = "T".equalsIgnoreCase(state);
                            AndroidUtil.saveBooleanApiValue(LoginActivity.this, "isDorm", isDorm);
                            goParent(result);

                        } catch (JSONException e) {
                            // On a JSON error, or on the network error below, isDorm keeps its
                            // previous value and nothing is saved.
                            stopProgress();
                            e.printStackTrace();
                            goParent(result);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        goParent(result);
                    }
                });
    }


    /*
     * 로그인 완료
     */
    public void goParent(final List<String> result) {
        // Set whatever the login result is, which enables checkAutoLogin on later launches; that
        // still depends on the saved flag.
        AndroidUtil.saveBooleanApiValue(LoginActivity.this, "isDormCheck", true);

        Log.i(TAG, " on_result ====  getStrVaule = [" + getStrValue + "]");
        Log.i(TAG, " on_result ====  result = " + result);

        // A null or empty token list means no usable reply, so a generic login error is shown.
        if (result == null || result.size() <= 0) {
            stopProgress();
            runOnUiThread(() -> {
                AndroidUtil.showAlert(this, "로그인 오류 입니다.");
            });
        } else {

            // The success tokens follow the T: gubun, uid, name, dept code, refresh time (which
            // must parse as an integer) and balance, at indices 1 to 6.
            if (result.get(0).equalsIgnoreCase("T")) {
                // 로그인 성공

                stopProgress();
                String gubun = result.get(1);
                String uid = result.get(2);
                String name = result.get(3);
                String dept_code = result.get(4);
                int refreshTime = Integer.parseInt(result.get(5));
                String balance = result.get(6);

                AppInfo appInfo = new AppInfo();
                appInfo.setGubun(gubun);
                appInfo.setUid(uid);
                appInfo.setName(name);
                appInfo.setDeptCode(dept_code);
                appInfo.setBalance(balance);
                appInfo.setRefreshTime(refreshTime);
                appInfo.setDeviceId(deviceId);

                // Builds the record that checkAutoLogin later splits on '/', for example
                // "S/1234/NAME/D01/30/5000/<deviceId>/<yyyyMMddHHmmss>"; the field order must
                // match the indices read there.
                StringBuilder infoBuilder = new StringBuilder();
                infoBuilder.append(gubun).append("/");
                infoBuilder.append(uid).append("/");
                infoBuilder.append(name).append("/");
                infoBuilder.append(dept_code).append("/");
                infoBuilder.append(refreshTime).append("/");
                infoBuilder.append(balance).append("/");
                infoBuilder.append(deviceId).append("/");
                infoBuilder.append(DateUtil.getDate("yyyyMMddHHmmss"));

                Log.i("a", infoBuilder.toString());

                // Saved under the title key with CRYPTO_SEED_PASSWORD, the pairing checkAutoLogin
                // reads back.
                AndroidUtil.saveStringApiVauleEnc(LoginActivity.this, getString(R.string.save_value_title), infoBuilder.toString(), CRYPTO_SEED_PASSWORD);
                Log.i(TAG, " on_result ====  balance = " + balance);

                Intent intent = new Intent(LoginActivity.this, ParentActivity.class);
                // A balance of "-1" goes to RecreateActivity for a result instead; this activity
                // is not finished, so it can receive that result.
                if (!balance.equals("-1")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appInfo", appInfo);
                    bundle.putBoolean("isDorm", isDorm);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } else {

                    Intent intent_recreate = new Intent(LoginActivity.this, RecreateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appInfo", appInfo);
                    bundle.putBoolean("isDorm", isDorm);
                    intent_recreate.putExtras(bundle);
                    startActivityForResult(intent_recreate, RECREATE_REQ_CODE);

                }

            } else {
                stopProgress();

                // A failure reply must carry its message at token 1, which is shown in the alert.
                runOnUiThread(() -> AndroidUtil.showAlert(this, result.get(1)));

            }
        }
    }

    /**
     * Both progress helpers post to the UI thread because they are also called from network
     * executor threads.
     */
    private void startProgress() {
        runOnUiThread(() -> progressbar_.setVisibility(View.VISIBLE));
    }

    private void stopProgress() {
        runOnUiThread(() -> progressbar_.setVisibility(View.GONE));
    }

    /**
     * Returns true as soon as any signing certificate's subject equals DEBUG_DN; a missing package
     * or an unparsable certificate leaves it false.
     */
    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try
        {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pInfo.signatures;
            for (Signature signature : signatures) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate cert = cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                X509Certificate x509Cert = (X509Certificate) cert;
                debuggable = x509Cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        catch (CertificateException e)
        {
        }
        return debuggable;
    }

    /**
     * Walks the view tree recursively; a TextView gets the font and is not descended into, and
     * other ViewGroups are searched further.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // On RESULT_OK, ParentActivity receives the extras RecreateActivity returned, with
            // isDorm added; any other result leaves the login screen showing.
            case RECREATE_REQ_CODE: {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, ParentActivity.class);

                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Replaces any isDorm value in the returned extras with this activity's
                        // flag.
                        bundle.putBoolean("isDorm", isDorm);// 기숙사 플래그 결과값 담기

                        intent.putExtras(bundle);

                    }

                    startActivity(intent);

                    finish();
                }
            }
            break;

            default:
                // Nothing to do
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back clears ActivityTask.INSTANCE before the default handling runs.
            ActivityTask.INSTANCE.clear();
        }

        return super.onKeyDown(keyCode, event);
    }

}
