package com.dev.mywallet;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the replacement server (started by AppTestBase) and, under Robolectric,
 * SplashActivity launched as the launcher does; prints the screen it reaches.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        System.out.println("server: " + server.baseUrl());
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(splash.get()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        System.out.println("screen reached: " + next[0].getComponent().getShortClassName());
    }
}
