/*
 * Tests the card screen reached through logInTo. They read the fragment in the tabs container, the
 * fields from the login answer and the QR code decoded back from its bitmap, and they time its
 * renewal by advancing the main looper's clock. Further tests flip the setting switches, press
 * back twice, log out and open the help WebView. Small helpers return the current fragment, a
 * text, the QR bitmap and the resource id a drawable was created from.
 */
package com.seltano.mobileid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seltano.mobileid.host.Host;
import com.seltano.mobileid.util.AndroidUtil;
import com.seltano.mobileid.view.MainFragment;
import com.seltano.mobileid.view.RecreateFragment;
import com.seltano.mobileid.view.SettingFragment;
import com.seltano.mobileid.view.WebViewFragment;

import kr.ac.jwu.mobileid.R;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The ID card, the tabs, the settings and the help page. */
public class CardTest extends AppHarness {

    private static Fragment shown(ParentActivity parent) {
        // Idling first lets a fragment transaction started by a tab click commit before the
        // container is read.
        Host.idle();
        return parent.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static String text(ParentActivity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Bitmap qr(ParentActivity parent) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) parent.findViewById(R.id.qrcode_image)).getDrawable();
        // Null means no image was set, which the tests read as no QR code.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static int resource(ParentActivity parent, int id) {
        // The shadow records the resource a drawable came from, so switches are compared by
        // R.drawable id rather than by pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCardShowsTheStudentWithARenewedQrCode() throws Exception {
        // Student kind "3", balance "1", not a dorm resident.
        ParentActivity parent = logInTo("3", "1", false);
        assertTrue(shown(parent) instanceof MainFragment);
        assertEquals("학생", text(parent, R.id.idcard_kind));
        assertEquals("김민지", text(parent, R.id.name));
        assertEquals("20230001", text(parent, R.id.uid));
        assertEquals("컴퓨터학과", text(parent, R.id.deptcode));
        // Only the hh:mm:ss shape of the countdown is checked, not its value.
        assertTrue(text(parent, R.id.qr_count).matches("\\d\\d:\\d\\d:\\d\\d"));

        Bitmap first = qr(parent);
        int[] pixels = new int[first.getWidth() * first.getHeight()];
        first.getPixels(pixels, 0, first.getWidth(), 0, 0, first.getWidth(), first.getHeight());
        // ZXing reads the bitmap back as a scanner would, and the text must be JWU, 14 digits and
        // the student number.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(first.getWidth(), first.getHeight(), pixels)))).getText();
        assertTrue(code, code.matches("JWU,\\d{14},20230001"));

        // After 29 s of looper time the same Bitmap object is still shown, and one more second
        // replaces it, which pins renewal at 30 s.
        idleFor(29000);
        assertSame(first, qr(parent));
        idleFor(1000);
        assertNotSame(first, qr(parent));
        // Two earlier requests are skipped, and the third must be the GET for the profile image
        // named after the student number.
        server.takeRequest();
        server.takeRequest();
        RecordedRequest photo = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("GET /profile_image/20230001.png", photo.getMethod() + " " + photo.getPath());
    }

    @Test
    public void switchesOffShowTheSymbolAndNoQrCode() throws Exception {
        // Dorm resident; the settings tab opens with the picture switch on and auto-login off.
        ParentActivity parent = logInTo("3", "1", true);
        parent.findViewById(R.id.main_setting_button_layout).performClick();
        assertTrue(shown(parent) instanceof SettingFragment);
        assertEquals("김민지", text(parent, R.id.name));
        assertEquals("1.0.0", text(parent, R.id.version));
        assertEquals(R.drawable.on_btn, resource(parent, R.id.imgbtn_is_picture));
        assertEquals(R.drawable.off_btn, resource(parent, R.id.imgbtn_is_autologin));

        // Each click toggles one switch. Afterwards "is_picture" is stored false and the
        // save_flag_title flag true, while the authcode switch is not asserted.
        parent.findViewById(R.id.imgbtn_is_picture).performClick();
        parent.findViewById(R.id.imgbtn_is_authcode).performClick();
        parent.findViewById(R.id.imgbtn_is_autologin).performClick();
        assertEquals(R.drawable.off_btn, resource(parent, R.id.imgbtn_is_picture));
        assertEquals(R.drawable.on_btn, resource(parent, R.id.imgbtn_is_autologin));
        assertFalse(AndroidUtil.getBooleanApiValue(app, "is_picture", true));
        assertTrue(AndroidUtil.getBooleanApiValue(app, key(R.string.save_flag_title), false));

        parent.findViewById(R.id.main_studentid_button_layout).performClick();
        assertTrue(shown(parent) instanceof MainFragment);
        // With picture and authcode switched off, the card shows the symbol drawable and no QR
        // bitmap.
        assertEquals(R.drawable.symbol, resource(parent, R.id.thumnail_image));
        assertNull(qr(parent));
    }

    @Test
    public void aStaffCardOfBalanceZeroOpensOnlyTheReissueTab() throws Exception {
        // Staff kind "1" with balance "0": no QR code, the help and settings clicks leave the card
        // in place, and only the reissue tab opens and is marked selected.
        ParentActivity parent = logInTo("1", "0", false);
        assertEquals("교직원", text(parent, R.id.idcard_kind));
        assertNull(qr(parent));

        parent.findViewById(R.id.main_help_button_layout).performClick();
        parent.findViewById(R.id.main_setting_button_layout).performClick();
        assertTrue(shown(parent) instanceof MainFragment);
        parent.findViewById(R.id.main_restudentid_button_layout).performClick();
        assertTrue(shown(parent) instanceof RecreateFragment);
        assertTrue(parent.findViewById(R.id.main_restudentid_button_layout).isSelected());
    }

    @Test
    public void backTwiceCloses() throws Exception {
        ParentActivity parent = logInTo("3", "1", false);
        // The first press only shows the please_back toast, and a second press right after it
        // finishes the activity.
        parent.onBackPressed();
        assertFalse(parent.isFinishing());
        assertEquals(key(R.string.please_back), ShadowToast.getTextOfLatestToast());
        parent.onBackPressed();
        assertTrue(parent.isFinishing());
    }

    @Test
    public void logoutClearsTheSavedProfile() throws Exception {
        ParentActivity parent = logInTo("3", "1", false);
        // The flag is set to true first, so the test can see that logout resets it to false.
        AndroidUtil.saveBooleanApiValue(app, key(R.string.save_flag_title), true);
        parent.findViewById(R.id.main_setting_button_layout).performClick();
        // Called only for its idle, so the settings fragment is attached before the logout button
        // is looked up.
        shown(parent);
        parent.findViewById(R.id.logout).performClick();

        assertTrue(next() instanceof LoginActivity);
        assertTrue(parent.isFinishing());
        // Both strings read back empty whether logout removed them or blanked them, since absent
        // keys also read as "".
        assertEquals("", AndroidUtil.getStringApiVaule(app, key(R.string.save_value_title)));
        assertEquals("", AndroidUtil.getStringApiVaule(app, key(R.string.save_value_udid)));
        assertFalse(AndroidUtil.getBooleanApiValue(app, key(R.string.save_flag_title), true));
    }

    @Test
    public void helpLoadsTheUsagePage() throws Exception {
        ParentActivity parent = logInTo("3", "1", false);
        parent.findViewById(R.id.main_help_button_layout).performClick();
        assertTrue(shown(parent) instanceof WebViewFragment);
        WebView web = parent.findViewById(R.id.webview);
        // The help tab loads the URL held in the webview_usage string resource.
        assertEquals(key(R.string.webview_usage), shadowOf(web).getLastLoadedUrl());

        // An expired-certificate error is handed straight to the page's WebViewClient, and the
        // test then waits for the app's dialog with the expected message.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, null, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://x"));
        awaitDialog("보안 인증서가 만료되었습니다.");
    }
}
