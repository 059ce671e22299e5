/*
 * The host's part, for the launcher and the tests: what every Android device gives an installed app and
 * Robolectric does not, and a user's hand on the screen. None of the app's code is replaced.
 */
package com.seltano.mobileid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class Host {
    /** The app's signing certificate, as a release build carries it (not the debug key). */
    private static final String CERTIFICATE = "MIIBdzCCAR6gAwIBAgIJANY9Th9v6NROMAoGCCqGSM49BAMCMC8xCzAJBgNVBAYTAktSMQwwCgYDVQQKEwNKV1UxEjAQBgNVBAMTCU1vYmlsZSBJRDAgFw0yNjEyMTgxMjM4MTZaGA8yMTI2MTEyNDEyMzgxNlowLzELMAkGA1UEBhMCS1IxDDAKBgNVBAoTA0pXVTESMBAGA1UEAxMJTW9iaWxlIElEMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEetS8JqdhxRS7bYq6NrXYf6mA7nDj8IIslxagfUmkpCIFqAoBbuy03j/07Zy/xsjRit3dX937FUXgcctkdXJydqMhMB8wHQYDVR0OBBYEFBaLVvGTxbYCV5lMFU582MbXxctOMAoGCCqGSM49BAMCA0cAMEQCIGbJDbL6R6twsi349+MtjjqgN6vh8DT/Cgt+s5ki4cMlAiBB295+7yix1I4JqnbKFPG98pC9VdZw6SWhQwxs7sgA9A==";

    private Host() {
    }

    /** The installed package's signature, Bluetooth LE, a connected network and the manifest's content providers. */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.setupContentProvider(TedPermissionProvider.class, app.getPackageName() + ".tedpermissionprovider");
        return app;
    }

    /** Starts the activity the manifest names as the launcher, as the home screen does. */
    public static Activity launch(Application app) throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Waits for the app to start its next activity, then brings that activity up. */
    public static Activity next(long timeoutMillis) throws InterruptedException, ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Answers the permission request that the app put to the user. */
    public static void answerPermissions(TedPermissionActivity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).getNextStartedActivity(); // the system's permission dialog
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
