/*
 * Local HTTP server and Robolectric helpers for tests of the account-server and config requests.
 * reset starts a loopback HttpServer once and clears state, and answer sets a body for each path.
 * Each request's path and decoded form are logged for requests() to read back. await drives the
 * main looper so that results posted by worker threads arrive, and signIn drives the channel's
 * dialog. gameActivity gives an activity whose package reports APP_SIGNATURE as its certificate.
 */
package com.gartavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The tests' own account and config server, on the port of juhe_config.xml and the manifest. It
 * answers a path with the body given to answer(), and 404 when there is none.
 */
public class FakeServer {

    /**
     * Hex text that android.content.pm.Signature turns into certificate bytes; SignatureVerifier
     * hashes those bytes, not this string.
     */
    public static final String APP_SIGNATURE = "6a75686564656d6f";
    /**
     * A body that ConfigResponse accepts: two pkg_sign entries and nothing forbidden.
     */
    public static final String CONFIG = "{\"app_id\":\"app1\",\"app_key\":\"key1\",\"pkg_sign\":[\"0000\","
            + "\"e0e1ded5504faa396933b489b2a7fa90\"],\"forbidden\":{\"login\":false,\"payment\":false}}";

    /**
     * Static so it outlives each test, since the port can be bound only once while it runs.
     */
    private static HttpServer server;
    /**
     * A concurrent map, because the handler reads it on the server's thread while tests write it.
     */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Parallel lists: entry i of paths and entry i of params belong to the same request, and both
     * are guarded by the paths lock.
     */
    private static final List<String> paths = new ArrayList<>();
    private static final List<Map<String, String>> params = new ArrayList<>();

    /** Starts the server once per JVM and forgets earlier answers and requests. */
    public static void reset() throws IOException {
        if (server == null) {
            // A backlog of 0 means the system default; the server binds to loopback only.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18631), 0);
            // The root context receives every path.
            server.createContext("/", exchange -> {
                Map<String, String> form = new HashMap<>();
                // Pairs without = are dropped, keys stay encoded, values are decoded, and a
                // repeated key keeps its last value: a=1&b=x+y&c gives {a=1, b=x y}.
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (pair.contains("="))
                        form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
                }
                String path = exchange.getRequestURI().getPath();
                synchronized (paths) {
                    paths.add(path);
                    params.add(form);
                }
                // A path with no answer gets 404 with no body.
                String body = answers.get(path);
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // -1 tells HttpServer there is no body, while 0 would mean chunked; an answer of
                // "" therefore gives 200 with nothing to read.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
        // The server keeps running; only the answers and the request log are cleared.
        answers.clear();
        synchronized (paths) {
            paths.clear();
            params.clear();
        }
    }

    /**
     * null removes the answer, so the path goes back to 404.
     */
    public static void answer(String path, String body) {
        if (body == null)
            answers.remove(path);
        else
            answers.put(path, body);
    }

    /** The params of each request to path so far, oldest first. */
    public static List<Map<String, String>> requests(String path) {
        // Copies the matches under the lock, so the caller's list does not change as new requests
        // arrive.
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (paths) {
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(path))
                    found.add(params.get(i));
            }
        }
        return found;
    }

    /** Runs the main looper until done holds, for at most 10 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs tasks posted to the main looper, where JuHeWebAction and ConfigFetcher deliver
            // results; without this they stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a result delivered by that pass counts.
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                // A short pause lets worker threads and the server make progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The player types account into the channel's sign-in dialog and presses button. */
    public static void signIn(String account, int button) {
        // Waits until the newest dialog is showing with an EditText as its view.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        // button is a dialog button constant such as DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(button).performClick();
    }

    /** A game activity, with the app's signature set as the device sets it on install. */
    public static Activity gameActivity() {
        // setup drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // Edits the package info that the shadow PackageManager returns, so a later getPackageInfo
        // with GET_SIGNATURES reports this one signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(APP_SIGNATURE)};
        return activity;
    }
}
