/*
 * Runs the app from its launcher activity through the TedPermission screen. Allowed permissions
 * lead the intro to save an encrypted device id and open login; refused ones lead to a closing
 * message and the intro finishing.
 */
package com.seltano.mobileid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.seltano.mobileid.host.Host;
import com.seltano.mobileid.util.AndroidUtil;

import kr.ac.jwu.mobileid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher asks for the permissions, saves the device id and opens the login screen. */
public class StartTest extends AppHarness {

    @Test
    public void allowedPermissionsSaveTheDeviceIdAndOpenLogin() throws Exception {
        Activity intro = Host.launch(app);
        assertTrue(intro instanceof IntroActivity);
        // The intro's first started activity is the permission screen.
        Host.answerPermissions((TedPermissionActivity) next(), true);

        assertTrue(next() instanceof LoginActivity);
        assertTrue(intro.isFinishing());
        String udid = key(R.string.save_value_udid);
        String deviceId = AndroidUtil.getStringApiVauleDec(app, udid, udid);
        // The id is 36 characters once decrypted, and the raw stored value differs, so it is saved
        // encrypted.
        assertEquals(36, deviceId.length());
        assertTrue(!deviceId.equals(AndroidUtil.getStringApiVaule(app, udid)));
    }

    @Test
    public void refusedPermissionsCloseTheApp() throws Exception {
        Activity intro = Host.launch(app);
        // After the denial an androidx AlertDialog appears, and its negative button leads to the
        // app's closing message.
        Host.answerPermissions((TedPermissionActivity) next(), false);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        awaitDialog("모바일 ID를 사용하기 위한 필수 권한이 없어 앱을 종료 합니다.");
        // This closing message is a framework AlertDialog, and its neutral button ends the intro.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(intro.isFinishing());
    }
}
