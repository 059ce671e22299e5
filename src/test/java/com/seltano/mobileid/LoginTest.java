/*
 * Checks the login screen against AppHarness's mock server. It covers what a login sends to
 * login_access and dorm_info, where each kind of answer leads, how failures are shown, and when a
 * saved profile logs in again without typing. Each test sets the server answers before building
 * the screen, and answers are kept per path until replaced. The saved profile is read back through
 * AndroidUtil, with the save_value_title string as both its key and its cipher key.
 */
package com.seltano.mobileid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.util.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.ac.jwu.mobileid.R;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in, and logging in again from the saved profile. */
public class LoginTest extends AppHarness {

    @Test
    public void loginOpensTheCardForADormResident() throws Exception {
        // Balance 1 and dorm T lead to the tabs screen with the dorm flag set.
        answer("login_access", "T^3^20230001^김민지^컴퓨터학과^30000^1");
        answer("dorm_info", "{\"state\":\"T\"}");
        logIn("ab12", "pw");
        ParentActivity parent = (ParentActivity) next();

        // takeRequest has no path filter here, so this also checks the order: login_access first,
        // then dorm_info.
        HttpUrl login = server.takeRequest().getRequestUrl();
        // The id goes to login_access in upper case (ab12 becomes AB12) but to dorm_info as typed.
        assertEquals("AB12", login.queryParameter("u"));
        assertEquals("pw", login.queryParameter("p"));
        assertEquals(DEVICE, login.queryParameter("udid"));
        assertEquals("android", login.queryParameter("plat"));
        assertEquals("/dorm_info?idno=ab12", server.takeRequest().getPath());
        AppInfo info = parent.getIntent().getParcelableExtra("appInfo");
        assertEquals("김민지", info.getName());
        // The sixth field, 30000, becomes the refresh time.
        assertEquals(30000, info.getRefreshTime());
        assertTrue(parent.getIntent().getBooleanExtra("isDorm", false));
        String saved = AndroidUtil.getStringApiVauleDec(app, key(R.string.save_value_title), key(R.string.save_value_title));
        // startsWith is used because the profile ends with a time after the device id.
        assertTrue(saved, saved.startsWith("3/20230001/김민지/컴퓨터학과/30000/1/" + DEVICE + "/"));
        // The password is saved too, under its own key but encrypted with the profile's key.
        assertEquals("pw", AndroidUtil.getStringApiVauleDec(app, key(R.string.save_value_pw), key(R.string.save_value_title)));
    }

    @Test
    public void aCardNeverIssuedOpensTheFirstIssue() throws Exception {
        answer("login_access", "T^3^20240001^최유나^국어국문학과^30000^-1");
        // The 500 shows as isDorm false. Because the default passed is true, the test also fails
        // if the extra is missing.
        answer("dorm_info", 500);
        logIn("20240001", "pw");
        Activity next = next();
        assertTrue(next instanceof RecreateActivity);
        assertFalse(next.getIntent().getBooleanExtra("isDorm", true));
    }

    @Test
    public void loginFailuresAreShown() throws Exception {
        // An empty id is refused with a fixed message, with no server answer set for it.
        logIn("", "pw");
        awaitDialog("아이디 또는 패스워드를 입력해주세요.");

        // Each later logIn builds a fresh login screen, and this dorm_info answer stays for the
        // rest of the test.
        answer("dorm_info", "{\"state\":\"F\"}");
        answer("login_access", "F^아이디 또는 비밀번호가 일치하지 않습니다.");
        logIn("ab12", "bad");
        awaitDialog("아이디 또는 비밀번호가 일치하지 않습니다.");

        // Statuses map to messages: 400 and 503 give the I/O error text, and 408 gives the timeout
        // text.
        answer("login_access", 400);
        logIn("ab12", "pw");
        awaitDialog(key(R.string.ioexception));

        answer("login_access", 408);
        logIn("ab12", "pw");
        awaitDialog(key(R.string.socket_timeout));

        answer("login_access", 503);
        logIn("ab12", "pw");
        awaitDialog(key(R.string.ioexception));
    }

    @Test
    public void withoutANetworkTheLoginScreenSaysSo() throws Exception {
        // Host.boot reported a connected Wi-Fi network; clearing it makes the screen show its
        // no-network dialog as soon as it is set up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        awaitDialog(key(R.string.network_not_connect));
    }

    @Test
    public void autoLoginOpensTheCardWhileTheProfileIsYoung() throws Exception {
        answer("login_access", "T^3^20230001^김민지^컴퓨터학과^30000^1");
        answer("dorm_info", "{\"state\":\"T\"}");
        saveDeviceId();
        // Logs in with the auto-login box checked, which the harness's logIn does not do.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_id)).setText("20230001");
        ((TextView) login.findViewById(R.id.edit_pw)).setText("pw");
        ((CheckBox) login.findViewById(R.id.chk_login)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        next();

        // A second login screen, with nothing typed, goes straight on to the tabs and finishes
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ParentActivity parent = (ParentActivity) next();
        assertTrue(again.isFinishing());
        AppInfo info = parent.getIntent().getParcelableExtra("appInfo");
        assertEquals("20230001", info.getUid());
        assertTrue(parent.getIntent().getBooleanExtra("isDorm", false));
    }

    @Test
    public void autoLoginStopsWhenTheProfileIsThreeDaysOld() throws Exception {
        saveDeviceId();
        // This is three days and one minute before now: 3 × 86,400,000 + 60,000 = 259,260,000 ms
        // back, written as yyyyMMddHHmmss.
        String old = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date(System.currentTimeMillis() - 3 * 86400000L - 60000));
        // Uses the same fields a real login saves, encrypted the same way, with the old time as
        // the last field.
        AndroidUtil.saveStringApiVauleEnc(app, key(R.string.save_value_title), "3/20230001/김민지/컴퓨터학과/30000/1/" + DEVICE + "/" + old, key(R.string.save_value_title));
        // Both flags are set as after a checked login, leaving the profile's age as the thing that
        // should stop the auto-login.
        AndroidUtil.saveBooleanApiValue(app, key(R.string.save_flag_title), true);
        AndroidUtil.saveBooleanApiValue(app, "isDormCheck", true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen stays open and the auto-login box is cleared.
        assertFalse(login.isFinishing());
        assertFalse(((CheckBox) login.findViewById(R.id.chk_login)).isChecked());
    }
}
