/*
 * Runs the splash screen until it finishes itself, then checks that the MainActivity it started
 * lists the three sample grades in order.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashOpensMainWithTheSampleGradesInOrder() throws Exception {
        AppHost.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(splash::isFinishing));

        MainActivity main = AppHost.next(splash, MainActivity.class);
        RecyclerView grades = main.findViewById(R.id.grades_recycler_view);
        assertTrue(AppHost.idleUntil(() -> grades.getChildCount() == 3));
        // visibleText ends each row's text with a newline, so three rows give three lines in list
        // order.
        assertEquals("Primary Level\nOrdinary Level\nAdvanced Level\n", AppHost.visibleText(grades));
    }
}
