/*
 * Shows the intro screen, gets a device identifier, saves it and then opens LoginActivity. On API
 * 23 and above it first asks for four runtime permissions and goes on only once they are granted;
 * on older devices it waits 1.5 seconds instead. On API 28 and above the identifier comes from an
 * asynchronous task, and below that from AndroidUtil.device_id. Both routes end in loginAction,
 * which stores the value and finishes this activity.
 */
package com.seltano.mobileid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.seltano.mobileid.task.GetGoogleAdidCallback;
import com.seltano.mobileid.task.GetGoogleAdidTask;
import com.seltano.mobileid.util.AndroidUtil;

import java.util.List;

import kr.ac.jwu.mobileid.R;

public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set view
        setContentView(R.layout.activity_intro);

        // Runtime permissions exist only from API 23 (M), so older devices skip the request and go
        // straight to the delayed identifier lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intro_permission_check();
        } else {
            // The Handler is created on the main thread, so checkDeviceId runs there after 1500
            // ms.
            new Handler().postDelayed(() -> {
                checkDeviceId();
            }, 1500);
        }
    }

    private void getGoogleAdsId() {
        // On success the token is passed straight to loginAction; on error it is only logged, so
        // the user stays on the intro screen with no navigation.
        final GetGoogleAdidTask googleAdIdTask = new GetGoogleAdidTask(this, new GetGoogleAdidCallback() {
            @Override
            public void isSuccess(String token) {
                loginAction(token);
            }

            @Override
            public void isError(Exception error) {
                Log.e(IntroActivity.class.getSimpleName(), error.getLocalizedMessage());
            }
        });

        googleAdIdTask.execute();
    }

    private void checkDeviceId() {
        // From API 28 (P) the task result is used in place of AndroidUtil.device_id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getGoogleAdsId();
        } else {
            loginAction(AndroidUtil.device_id(this));
        }
    }

    private void loginAction(String deviceId) {

        // The same string resource is passed as both the key and the seed argument, and
        // LoginActivity.checkDeviceId reads the value back with that same pairing, so the two
        // calls must change together.
        AndroidUtil.saveStringApiVauleEnc(this, getString(R.string.save_value_udid), deviceId, getString(R.string.save_value_udid));
        Intent intent_login = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(intent_login);
        // Finishing removes the intro from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

    private void intro_permission_check() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                checkDeviceId();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // The dialog is not cancelable, so its OK button, which finishes the activity, is
                // the only way out once any permission is refused.
                AlertDialog.Builder builder_deviceid = new AlertDialog.Builder(IntroActivity.this);
                builder_deviceid.setMessage("모바일 ID를 사용하기 위한 필수 권한이 없어 앱을 종료 합니다.");
                builder_deviceid.setCancelable(false);
                builder_deviceid.setNeutralButton(android.R.string.ok, (dialog, which) -> finish());
                builder_deviceid.show();
            }
        };

        // All four permissions are requested together; the listener's denied callback receives the
        // list of those the user refused.
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("권한에 대한 허가를 거부하면 모바일ID 서비스를 사용할 수 없습니다.\n\n[설정]> [권한]에서 권한을 켜십시오.")
                .setPermissions(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }
}
