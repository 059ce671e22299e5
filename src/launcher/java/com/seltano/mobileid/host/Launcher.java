/*
 * The app's start on this machine (Robolectric is its host here): `mvn test -Dtest=Launcher`. Android's part
 * first (the Application from the manifest, the host's part from Host), then the launcher activity; the user
 * allows the permissions the app asks for, and each screen the app reaches is printed: its activity, its
 * visible texts and any dialog on it. With -Dmobileid.id=... -Dmobileid.pw=... the user also logs in.
 */
package com.seltano.mobileid.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;

import kr.ac.jwu.mobileid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final long WAIT_MILLIS = 15000;

    @Test
    public void start() throws Exception {
        Application app = Host.boot();
        Activity screen = Host.launch(app);
        print(screen);
        while (screen != null) {
            Activity next = Host.next(WAIT_MILLIS);
            if (next instanceof TedPermissionActivity) {
                System.out.println("== the app asks for permissions; the user allows them");
                Host.answerPermissions((TedPermissionActivity) next, true);
                continue;
            }
            if (next != null) {
                print(next);
                if (next.findViewById(R.id.login_button) != null && System.getProperty("mobileid.id") != null) {
                    logIn(next);
                }
            }
            screen = next;
        }
        System.out.println("== no further screen");
    }

    private static void logIn(Activity login) {
        ((EditText) login.findViewById(R.id.edit_id)).setText(System.getProperty("mobileid.id"));
        ((EditText) login.findViewById(R.id.edit_pw)).setText(System.getProperty("mobileid.pw", ""));
        System.out.println("== the user logs in as " + System.getProperty("mobileid.id"));
        login.findViewById(R.id.login_button).performClick();
    }

    private static void print(Activity activity) {
        Host.idle();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== screen: " + activity.getClass().getName());
        System.out.print(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.print("   dialog:\n" + dialogTexts);
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                out.append("   ").append(shown.replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
