/*
 * Opens MainActivity, lets it run for about three seconds, then prints the non-empty texts of all
 * shown views in reading order.
 */
package com.jalvitra.welreno_atk_3;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * README command 2: starts the app in Robolectric, its host, and once the splash is over prints
 * the texts of the views on screen, top to bottom. It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round sleeps 100 ms so background threads can post their results, then runs what
        // the main looper has queued.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<TextView> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        // Top first, then left for views on the same row, so the output reads as the screen does.
        shown.sort((a, b) -> top(a) != top(b) ? top(a) - top(b) : left(a) - left(b));
        System.out.println("---- screen ----");
        for (TextView view : shown) System.out.println(view.getText());
    }

    private static void collect(View view, List<TextView> shown) {
        // isShown() is false if the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) shown.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    private static int top(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[1];
    }

    private static int left(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[0];
    }
}
