/*
 * Runs the app's MyApplication under Robolectric's per-test hooks; only afterTest does any work.
 */
package com.midenix.pelrorel;

import com.midenix.pelrorel.application.MyApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** The app as the tests run it (robolectric.properties): after each test, TestSupport.settle(). */
public class TestApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Drains pending requests before the next test; an interrupt is flagged again on the thread
     * rather than thrown.
     */
    @Override
    public void afterTest(Method method) {
        try {
            TestSupport.settle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
