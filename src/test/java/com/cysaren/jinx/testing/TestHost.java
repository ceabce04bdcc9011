package com.cysaren.jinx.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


import com.cysaren.jinx.MainActivity;
import com.ss.union.game.sdk.GameSdkContext;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.util.ApiUrls;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ServiceStandIn;

/**
 * Plays the parts that Android and the SDK's service play for the app: the stand-in service on a
 * copy of stubs/service-data (once per JVM; surefire gives each test class its own), and the
 * services and activities that the app asks Android to start.
 */
public final class TestHost {
    private static ServiceStandIn service;
    private static File dataDir;

    private TestHost() {
    }

    /**
     * Starts the stand-in service once and points the SDK at it; call before the SDK starts. The
     * device's external storage is mounted, as a phone's is.
     */
    public static synchronized ServiceStandIn service() {
        // Set on every call, outside the once-only block, so each test that calls this gets
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static, so one service serves every test in the JVM.
        if (service == null) {
            try {
                // A temporary copy lets tests rewrite served files without touching
                // stubs/service-data.
                dataDir = Files.createTempDirectory("service-data").toFile();
                copy(new File("stubs/service-data").toPath(), dataDir.toPath());
                service = ServiceStandIn.start(dataDir);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set once, and the SDK reads it when it starts, so this must run before the SDK is
            // initialised.
            System.setProperty(ApiUrls.BASE_URL_PROPERTY, service.baseUrl());
        }
        return service;
    }

    /** Starts the stand-in service, then the SDK with MainActivity's config; returns the SDK's context. */
    public static GameSdkContext initSdk() {
        service();
        Application app = RuntimeEnvironment.getApplication();
        LGSDK.init(app, MainActivity.config(app));
        return GameSdkContext.getInstance();
    }

    /** A file of the served copy, which a test may rewrite before the SDK asks for it. */
    public static File data(String path) {
        service();
        // A path inside the served copy. The file need not exist yet.
        return new File(dataDir, path);
    }

    /** Runs every service that the app has asked to start, until none is left. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Loops until the queue is empty, because a service may start others.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            // onHandleIntent is protected and normally runs on a worker thread. Calling it here
            // means the work is done when this returns.
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Flags 0 and start id 1, since each service instance sees only this one start.
                service.onStartCommand(intent, 0, 1);
            }
            // Destroyed after each intent, so every intent gets a fresh instance.
            service.onDestroy();
        }
    }

    /** Builds and shows the next activity that the app has asked to start, or returns null. */
    public static Activity startNextActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // intents without a component (the system's permission dialog) are answered by nobody here
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits up to ten seconds for a condition, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to progress between looper runs.
            Thread.sleep(10);
        }
        // A last idle runs main-looper work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Goes through toString so resolve takes a plain relative name, not a Path from
                // the walk.
                Path target = to.resolve(from.relativize(p).toString());
                // Files.walk yields a directory before its contents, so the target directory
                // exists before its files are copied.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
