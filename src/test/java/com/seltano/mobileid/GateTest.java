/*
 * Tests the dormitory gate tab and the door-secret screen against the mock server. gate() logs in
 * as a dorm resident, sets the dorm_status and dorm_action answers, opens the gate tab and checks
 * that dorm_status was asked with the student number, and room() builds that dorm_status answer.
 * range() hands a built beacon to every ranging notifier registered with the BeaconManager.
 * idleFor advances the main looper's clock, which drives the app's scan timing.
 */
package com.seltano.mobileid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltano.mobileid.host.Host;
import com.seltano.mobileid.view.GateFragment;

import java.util.Arrays;

import kr.ac.jwu.mobileid.R;

import okhttp3.HttpUrl;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dormitory gate and the door secret. */
public class GateTest extends AppHarness {
    /**
     * The ranged beacon uses this lower-case form, while the room's beacon list carries it
     * upper-cased.
     */
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    /**
     * The message awaited when the room's door cannot be opened from the current place.
     */
    private static final String NO_DOOR = "현재 위치에서 해당 호실 문을 열수 없습니다.";

    private ParentActivity gate(String dormStatus) throws Exception {
        ParentActivity parent = logInTo("3", "1", true);
        answer("dorm_status", dormStatus);
        answer("dorm_action", "{\"state\":\"T\",\"message\":\"1동 203호 문이 열렸습니다.\"}");
        parent.findViewById(R.id.main_gate_button_layout).performClick();
        Host.idle();
        // The idle just before this lets the tab's fragment transaction commit.
        assertTrue(parent.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof GateFragment);
        // request() skips the login requests and blocks until dorm_status arrives, so the query
        // comes from that request.
        assertEquals("20230001", request("dorm_status").queryParameter("idno"));
        return parent;
    }

    /** The room, once dorm_status has answered. */
    private static String roomShown(ParentActivity parent) throws InterruptedException {
        return await(() -> {
            String room = ((TextView) parent.findViewById(R.id.room_cd)).getText().toString();
            // Empty text maps to null, so await keeps idling until the room from the answer is
            // shown.
            return room.isEmpty() ? null : room;
        });
    }

    private static String room(boolean beacons, String beaconInfo) {
        // Room 203 in building 1 with use_beacon 1 or 0, and beaconInfo added as a sibling of
        // dorm_info inside data, so room(true, "") gives a beacon room with no list.
        return "{\"state\":\"T\",\"data\":{\"dorm_info\":{\"dong_cd\":\"1\",\"room_cd\":\"203\",\"use_beacon\":"
                + (beacons ? 1 : 0) + "}" + beaconInfo + "}}";
    }

    /**
     * Major 1 with minors 101 and 102, so minor 999 matches none of them.
     */
    private static final String BEACONS = ",\"beacon_info\":{\"uuid\":\"" + UUID.toUpperCase() + "\",\"major\":\"1\",\"minor\":[\"101\",\"102\"]}";

    /** What the radio hands the library when a scan ranges these beacons. */
    private void range(String minor) {
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3(minor).setRssi(-60).setTxPower(-59).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            // A region with all identifiers null.
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacon), new Region("All", null, null, null));
        }
    }

    @Test
    public void aRangedBeaconOfTheRoomOpensTheDoor() throws Exception {
        ParentActivity parent = gate(room(true, BEACONS));
        assertEquals("1동 203호", roomShown(parent));
        parent.findViewById(R.id.btn_gate).performClick();
        // Scanning gets 5 s before minor 102 is ranged. On the second try minor 101 comes only
        // after 29 s, so either listed minor opens the door, even late in the wait.
        idleFor(5000);
        range("102");
        idleFor(1000);
        awaitDialog("1동 203호 문이 열렸습니다.");
        assertEquals("20230001", request("dorm_action").queryParameter("idno"));

        parent.findViewById(R.id.btn_gate).performClick();
        idleFor(29000);
        range("101");
        idleFor(1000);
        awaitDialog("1동 203호 문이 열렸습니다.");
    }

    @Test
    public void otherBeaconsGiveUpAfterThirtyChecks() throws Exception {
        ParentActivity parent = gate(room(true, BEACONS));
        roomShown(parent);
        // The unlisted beacon is ranged before the click. After 30 s the progress dialog is still
        // up, and one more second brings the refusal.
        range("999");
        parent.findViewById(R.id.btn_gate).performClick();
        idleFor(30000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        idleFor(1000);
        awaitDialog(NO_DOOR);
    }

    @Test
    public void aRoomWithBeaconsButNoListCannotOpen() throws Exception {
        // use_beacon 1 without beacon_info refuses at once, with no ranging.
        ParentActivity parent = gate(room(true, ""));
        roomShown(parent);
        parent.findViewById(R.id.btn_gate).performClick();
        awaitDialog(NO_DOOR);
    }

    @Test
    public void aRoomWithoutBeaconsOpensStraightAway() throws Exception {
        ParentActivity parent = gate(room(false, ""));
        roomShown(parent);
        parent.findViewById(R.id.btn_gate).performClick();
        awaitDialog("1동 203호 문이 열렸습니다.");
        // After one success, a 500 from dorm_action makes the next click show the ioexception
        // string.
        answer("dorm_action", 500);
        parent.findViewById(R.id.btn_gate).performClick();
        awaitDialog(key(R.string.ioexception));
    }

    @Test
    public void aDormStatusRefusalIsShown() throws Exception {
        // A state F answer to dorm_status shows its own message in the dialog.
        gate("{\"state\":\"F\",\"message\":\"생활관 입사자가 아닙니다.\"}");
        awaitDialog("생활관 입사자가 아닙니다.");
    }

    @Test
    public void theDoorSecretIsSentWithTheRememberedDelay() throws Exception {
        ParentActivity parent = logInTo("3", "1", true);
        View logo = parent.findViewById(R.id.dorm_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();
        Activity secret = next();
        Spinner delay = secret.findViewById(R.id.spin_delay);
        // Position 3 is preselected on first open, and the last line checks that the choice made
        // here is remembered.
        assertEquals(3, delay.getSelectedItemPosition());

        ((TextView) secret.findViewById(R.id.s1)).setText("1");
        // Typing one digit moves focus to the next box.
        assertTrue(secret.findViewById(R.id.s2).isFocused());
        ((TextView) secret.findViewById(R.id.s2)).setText("2");
        ((TextView) secret.findViewById(R.id.s3)).setText("3");
        secret.findViewById(R.id.btn_submit).performClick();
        // Three digits bring the four-digit warning.
        awaitDialog("비밀번호는 4자리를 입력해주세요.");

        ((TextView) secret.findViewById(R.id.s4)).setText("4");
        // Position 1 is sent as delay 2, as the query check below shows.
        delay.setSelection(1);
        answer("dorm_secret", 500);
        secret.findViewById(R.id.btn_submit).performClick();
        // The confirm dialog's positive button sends the request, and the 500 answer brings the
        // ioexception string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(key(R.string.ioexception));
        // Consumes the failed request, so the later request() call returns the successful one.
        request("dorm_secret");
        answer("dorm_secret", "{\"state\":\"T\",\"message\":\"출입 비밀번호가 변경되었습니다.\"}");
        secret.findViewById(R.id.btn_submit).performClick();
        // The confirmation names the four digits typed.
        awaitDialog("입력하신 비밀번호 '1234'로 변경하시겠습니까");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("출입 비밀번호가 변경되었습니다.");
        HttpUrl sent = request("dorm_secret");
        assertEquals("20230001", sent.queryParameter("idno"));
        assertEquals("1234", sent.queryParameter("secret"));
        assertEquals("2", sent.queryParameter("delay"));

        logo.performClick();
        // Reopening the screen selects position 1, the delay chosen earlier.
        assertEquals(1, ((Spinner) next().findViewById(R.id.spin_delay)).getSelectedItemPosition());
    }
}
