/*
 * Drives the card issue flow through the app's real screens against AppHarness's mock server. Each
 * test sets the answers for login_access, dorm_info, check_uuid and publish_update, presses the
 * create button, and waits for a dialog whose message is one of the app's string resources. Tests
 * on the reissue tab start from a login through logInTo. Tests on the first issue let a login
 * answer with balance -1 open the issue screen directly. Answers stay per path until replaced, so
 * a test can change one path between presses and keep the others.
 */
package com.seltano.mobileid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltano.mobileid.host.Host;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;
import com.seltano.mobileid.view.MainFragment;

import kr.ac.jwu.mobileid.R;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issuing the card to this device, in the app and at the first login. */
public class IssueTest extends AppHarness {
    /**
     * A success answer with gubun 3, id, name, department and 30000, leaving the balance for each
     * test to append. With 1 appended, the saved profile starts 3/20230001/김민지/컴퓨터학과/30000/1/.
     */
    private static final String ISSUED = "T^3^20230001^김민지^컴퓨터학과^30000^";

    /**
     * Presses the positive button of the latest dialog, which must be an androidx AlertDialog or
     * the cast throws. It then runs the main thread so the press takes effect before the next
     * assertion.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private ParentActivity reissueTab(String balance) throws Exception {
        // A non-dorm login, with the balance as the last field of the login answer.
        ParentActivity parent = logInTo("3", balance, false);
        parent.findViewById(R.id.main_restudentid_button_layout).performClick();
        // The tab switch runs as main-thread work, so it is idled before the caller looks for the
        // tab's views.
        Host.idle();
        return parent;
    }

    @Test
    public void issuingInTheAppSavesTheCardAndShowsIt() throws Exception {
        ParentActivity parent = reissueTab("0");
        assertEquals("김민지", ((TextView) parent.findViewById(R.id.name)).getText().toString());
        answer("check_uuid", "T^20230001");
        answer("publish_update", ISSUED + "1");
        parent.findViewById(R.id.create).performClick();

        // Once the dialog is up, both requests have been sent; request() then skips the earlier
        // login_access and dorm_info requests.
        awaitDialog(key(R.string.publish_complete));
        HttpUrl check = request("check_uuid");
        assertEquals("20230001", check.queryParameter("u"));
        assertEquals(DEVICE, check.queryParameter("udid"));
        assertEquals("android", request("publish_update").queryParameter("plat"));
        ok();
        // Confirming the dialog brings the main tab back.
        assertTrue(parent.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MainFragment);
        String saved = AndroidUtil.getStringApiVauleDec(app, key(R.string.save_value_title), key(R.string.save_value_title));
        // startsWith is used because a time field follows the device id.
        assertTrue(saved, saved.startsWith("3/20230001/김민지/컴퓨터학과/30000/1/" + DEVICE + "/"));
        // Another tab still reacts after the issue and is marked selected.
        parent.findViewById(R.id.main_help_button_layout).performClick();
        Host.idle();
        assertTrue(parent.findViewById(R.id.main_help_button_layout).isSelected());
    }

    @Test
    public void anUnreadableSavedProfileShowsTheLoggedInCard() throws Exception {
        ParentActivity parent = logInTo("3", "0", false);
        // Overwrites the profile with an unencrypted two-field value; the tab must still show the
        // department from the login answer.
        AndroidUtil.saveStringApiVaule(app, key(R.string.save_value_title), "3/20230001");
        parent.findViewById(R.id.main_restudentid_button_layout).performClick();
        Host.idle();
        assertEquals("컴퓨터학과", ((TextView) parent.findViewById(R.id.deptcode)).getText().toString());
    }

    @Test
    public void aCardOnAnotherDeviceIsWarnedThenReissuedOnTheNextPress() throws Exception {
        ParentActivity parent = reissueTab("2");
        // F with another id means the card belongs to a different device, and the first press only
        // warns.
        answer("check_uuid", "F^DifferentUUID");
        parent.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.chk_duple_text));
        ok();

        // The test expects the second press to reissue even though check_uuid now answers 500. It
        // also expects the reissue message rather than publish_complete.
        answer("check_uuid", 500);
        answer("publish_update", ISSUED + "3");
        parent.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.publish_re_complete));
    }

    @Test
    public void failedIssuesAreShown() throws Exception {
        ParentActivity parent = reissueTab("0");
        answer("check_uuid", "T^20230001");
        // The check passes here, so the failure shown comes from publish_update's F answer.
        answer("publish_update", "F^발급할 수 없습니다.");
        parent.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.publish_failed));

        // From here the check itself fails: 400 is shown as the I/O error message and 408 as the
        // timeout message.
        answer("check_uuid", 400);
        parent.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.ioexception));
        answer("check_uuid", 408);
        parent.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.socket_timeout));
    }

    @Test
    public void theFirstIssueAtLoginHandsTheCardBackToLogin() throws Exception {
        // Balance -1 in the login answer sends the login to the issue screen instead of the tabs.
        answer("login_access", ISSUED + "-1");
        answer("dorm_info", "{\"state\":\"T\"}");
        LoginActivity login = logIn("20230001", "pw");
        Activity recreate = next();
        assertEquals("컴퓨터학과", ((TextView) recreate.findViewById(R.id.deptcode)).getText().toString());

        answer("check_uuid", "F^DifferentUUID");
        recreate.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.chk_duple_text));
        ok();
        // The next press issues even though check_uuid still answers F.
        answer("publish_update", ISSUED + "1");
        recreate.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.publish_complete));
        ok();

        // After its dialog is confirmed, the issue screen ends itself with RESULT_OK.
        assertTrue(recreate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recreate).getResultCode());
        // Robolectric does not deliver activity results by itself, so the issue screen's result is
        // handed to the login screen here.
        shadowOf(login).receiveResult(recreate.getIntent(), Activity.RESULT_OK, shadowOf(recreate).getResultIntent());
        ParentActivity parent = (ParentActivity) next();
        // The balance comes from the publish answer (1), not the login answer (-1), and the dorm
        // flag comes from the dorm_info answer.
        assertEquals("1", ((AppInfo) parent.getIntent().getParcelableExtra("appInfo")).getBalance());
        assertTrue(parent.getIntent().getBooleanExtra("isDorm", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theFirstIssueShowsServerErrors() throws Exception {
        answer("login_access", ISSUED + "-1");
        answer("dorm_info", "{\"state\":\"F\"}");
        logIn("20230001", "pw");
        Activity recreate = next();
        answer("check_uuid", "T^20230001");
        // A 503 from publish_update shows the same I/O error message as a 400 from the check.
        answer("publish_update", 503);
        recreate.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.ioexception));
        answer("publish_update", "F^발급할 수 없습니다.");
        recreate.findViewById(R.id.create).performClick();
        awaitDialog(key(R.string.publish_failed));
    }
}
