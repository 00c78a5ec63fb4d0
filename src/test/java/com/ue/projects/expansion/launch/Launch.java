package com.ue.projects.expansion.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: boots the app under Robolectric and runs typed commands (see LaunchScreen).
 * Run: mvn -q test-compile exec:java   (commands on standard input)
 */
public final class Launch {
    public static void main(String[] args) throws Exception {
        // up before the app's Application asks for the master
        com.ue.projects.expansion.stubs.ContentServer.start();
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric keeps its non-daemon "SDK 35 Main Thread" alive: exit explicitly (exec:java would wait forever)
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
