package com.cysaren.jinx.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the game inside Robolectric (same config as the tests) and hands stdin to it. Not a test. */
public final class Launcher {
    public static void main(String[] args) {
        // Run through JUnitCore so the Robolectric runner sets up Android, as it does for the
        // tests.
        Result result = new JUnitCore().run(InteractiveSession.class);
        // Failures go to stderr and leave stdout to the session.
        for (Failure f : result.getFailures()) {
            System.err.println("FAILED: " + f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.flush();
        // Robolectric and the service stand-in leave non-daemon threads behind; exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
