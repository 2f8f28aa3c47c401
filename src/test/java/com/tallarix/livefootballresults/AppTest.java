package com.tallarix.livefootballresults;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import api.FootballApi;

/**
 * Runs the app against the football API replacement, started once per test JVM before Common
 * reads domeniu. Each test begins as a new process of the app. Native graphics decode images as
 * Android does: a kit file still being written gives null rather than an exception.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        System.setProperty("domeniu", FootballApi.start(0));
    }

    @Before
    public void newProcess() throws Exception {
        forget(Common.class, "INSTANCE");
        forget(VolleySingleton.class, "instance");
        forget(AdTimer.class, "instance");
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; the answers come from other threads.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts the app as Android does and waits for the round's matches, table and scorers.
     */
    static StartActivity startApp() throws Exception {
        Common.scorersJSONArray = null;
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(loaded(activity));
        return activity;
    }

    /**
     * True once the scorers, the round's last answer, are in and the progress bar is gone.
     */
    static Callable<Boolean> loaded(final StartActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Common.scorersJSONArray != null && activity.progressBar.getVisibility() == View.GONE;
            }
        };
    }

    /**
     * True once the stand-in's last POST of that kind contains part.
     */
    static Callable<Boolean> posted(final String kind, final String part) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String body = FootballApi.lastPost(kind);
                return body != null && body.contains(part);
            }
        };
    }

    /**
     * Taps a screen tab: 0 Table, 1 Matches, 2 Scorers.
     */
    static void selectScreen(StartActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.screensTabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
