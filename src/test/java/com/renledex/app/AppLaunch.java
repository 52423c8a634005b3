package com.renledex.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric with the server stand-in, launches the launcher
 * activity as a phone would, lets it settle and prints the screen it reached. Run by the README's
 * start command, not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() throws Exception {
        AppTestHelper.setUp();
        // With null extras the plain launcher intent is used. startApp waits for the start screen
        // to finish and then opens the screen it started.
        Activity screen = AppTestHelper.startApp(null);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppTestHelper.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
