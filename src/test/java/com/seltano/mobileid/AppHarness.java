package com.seltano.mobileid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.seltano.mobileid.host.Host;
import com.seltano.mobileid.util.AndroidUtil;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import kr.ac.jwu.mobileid.R;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app booted on its host, with a mock server on the port the URL strings name, answering per path. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String DEVICE = "device-1";
    protected Application app;
    protected MockWebServer server;
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    @Before
    public void boot() throws Exception {
        app = Host.boot();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start(8089);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    protected void answer(String path, String body) {
        answers.put("/" + path, new MockResponse().setBody(body));
    }

    protected void answer(String path, int status) {
        answers.put("/" + path, new MockResponse().setResponseCode(status));
    }

    protected String key(int id) {
        return app.getString(id);
    }

    /** The device id as IntroActivity saves it. */
    protected void saveDeviceId() {
        AndroidUtil.saveStringApiVauleEnc(app, key(R.string.save_value_udid), DEVICE, key(R.string.save_value_udid));
    }

    /** Opens the login screen and logs in with the given id and password. */
    protected LoginActivity logIn(String id, String password) {
        saveDeviceId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_id)).setText(id);
        ((TextView) login.findViewById(R.id.edit_pw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs in as a card holder (dorm resident or not) with the given balance, and returns the tabs screen. */
    protected ParentActivity logInTo(String gubun, String balance, boolean dorm) throws Exception {
        answer("login_access", "T^" + gubun + "^20230001^김민지^컴퓨터학과^30000^" + balance);
        answer("dorm_info", dorm ? "{\"state\":\"T\"}" : "{\"state\":\"F\"}");
        logIn("20230001", "pw");
        return (ParentActivity) next();
    }

    /** The next request the server got for this path, after any for other paths. */
    protected HttpUrl request(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no request for " + path, request);
        } while (!request.getRequestUrl().encodedPath().equals("/" + path));
        return request.getRequestUrl();
    }

    protected Activity next() throws Exception {
        Activity next = Host.next(10000);
        assertNotNull("no activity was started", next);
        return next;
    }

    /** Runs the main thread until the supplier gives something, as the app's background answers come in. */
    protected static <T> T await(Supplier<T> supplier) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = supplier.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.idle();
            Thread.sleep(10);
        }
        return value;
    }

    /** Waits for a dialog with this message on screen. */
    protected static void awaitDialog(String expected) throws InterruptedException {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            return message != null && expected.equals(message.getText().toString());
        });
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
