package com.th.supcom.hlwyy.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start: brings up the replacement gateway, then runs the app under Robolectric (its
 * host) as Android would: the application from the manifest, then the launcher activity.
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        gateway.Gateway.start(443);
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
