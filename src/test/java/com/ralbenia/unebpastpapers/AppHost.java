package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the device and the servers give the app: the Firestore data file (a fresh copy of
 * stubs/data/firestore.json, its file URLs pointed at the file server's port), the paper files
 * served from stubs/files on 127.0.0.1, and FirebaseApp initialised as Android's init provider
 * would.
 */
public final class AppHost {
    private static HttpServer fileServer;
    private static Application startedFor;
    private static File data;

    private AppHost() {
    }

    /** Sets the host up once a test (a new application); later calls in the test return the same data file. */
    public static File start() throws Exception {
        if (startedFor == RuntimeEnvironment.getApplication()) {
            return data;
        }
        if (fileServer == null) {
            fileServer = serve(new File("stubs"), 0);
        }
        data = File.createTempFile("firestore", ".json");
        String sample = new String(Files.readAllBytes(new File("stubs/data/firestore.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), sample.replace("127.0.0.1:8765/", "127.0.0.1:" + fileServer.getAddress().getPort() + "/").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.data", data.getPath());
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        startedFor = RuntimeEnvironment.getApplication();
        return data;
    }

    /** Starts the launcher activity, follows it to the main screen and waits for the grades. */
    public static MainActivity startMain() throws Exception {
        start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(idleUntil(splash::isFinishing));
        MainActivity main = next(splash, MainActivity.class);
        RecyclerView grades = main.findViewById(R.id.grades_recycler_view);
        assertTrue(idleUntil(() -> grades.getChildCount() > 0));
        return main;
    }

    /** Serves the files below root on 127.0.0.1 at the given port; a missing file is a 404. */
    public static HttpServer serve(File root, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * A file host on 127.0.0.1 that counts requests and answers every one with the status; with a
     * latch it sends the first 8 KB of a 100 KB file and then waits for the latch.
     */
    public static HttpServer answering(AtomicInteger hits, int status, CountDownLatch release) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(status, release == null ? -1 : 100_000);
            if (release != null) {
                OutputStream body = exchange.getResponseBody();
                body.write(new byte[8192]);
                body.flush();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Points the data file's first file URL at the given server; the second stays good. */
    public static void useFirstURL(HttpServer server) throws Exception {
        edit(start(), root -> root.getAsJsonObject("mConfigs").getAsJsonObject("config-android")
                .addProperty("baseFileURL1", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/"));
    }

    /** The documents in the data file as the app last wrote them; none while it cannot be read. */
    public static JsonObject stored(File data) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** Changes the documents in the data file. */
    public static void edit(File data, Consumer<JsonObject> change) throws Exception {
        JsonObject root = stored(data);
        change.accept(root);
        Files.write(data.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Lets the clock run the given milliseconds and the main looper run what is due by then. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(0);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of every shown TextView of the dialog, one a line. */
    public static String visibleText(Dialog dialog) {
        return visibleText(dialog.getWindow().getDecorView());
    }

    /** The text of every shown TextView below the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
