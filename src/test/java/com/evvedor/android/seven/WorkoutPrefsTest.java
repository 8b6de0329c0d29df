/*
 * Checks the stored workout settings: each getter's default on a fresh install, that each setter's
 * value reads back, and that the screen setting also switches the activity window's keep-screen-on
 * flag. The defaults hold because Robolectric gives each test a fresh application, so values
 * stored by WorkoutActivityTest do not carry over.
 */
package com.evvedor.android.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPrefsTest {

    @Test
    public void defaultsThenStoredValuesAndKeepScreenOn() {
        // The activity is built without an intent, since this test only needs a live activity's
        // window and preferences.
        Activity activity = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        // Nothing has been stored yet, so each getter returns its default.
        assertEquals(30, WorkoutPrefs.getExerciseDuration(activity));
        assertEquals(10, WorkoutPrefs.getRestDuration(activity));
        assertEquals(10, WorkoutPrefs.getCountInDuration(activity));
        assertEquals(1, WorkoutPrefs.getRepeatDuration(activity));
        assertTrue(WorkoutPrefs.isCountdownEnabled(activity));
        assertFalse(WorkoutPrefs.isVibrateEnabled(activity));
        assertFalse(WorkoutPrefs.isScreenEnabled(activity));

        WorkoutPrefs.setExerciseDuration(activity, 45);
        WorkoutPrefs.setRestDuration(activity, 15);
        WorkoutPrefs.setCountInDuration(activity, 5);
        WorkoutPrefs.setRepeatDuration(activity, 3);
        WorkoutPrefs.setCountdownEnabled(false, activity);
        WorkoutPrefs.setVibrateEnabled(true, activity);
        WorkoutPrefs.setScreenEnabled(true, activity);
        assertEquals(45, WorkoutPrefs.getExerciseDuration(activity));
        assertEquals(15, WorkoutPrefs.getRestDuration(activity));
        assertEquals(5, WorkoutPrefs.getCountInDuration(activity));
        assertEquals(3, WorkoutPrefs.getRepeatDuration(activity));
        assertFalse(WorkoutPrefs.isCountdownEnabled(activity));
        assertTrue(WorkoutPrefs.isVibrateEnabled(activity));
        assertTrue(WorkoutPrefs.isScreenEnabled(activity));
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // setScreenEnabled acts on the window straight away, not just on the stored value, and
        // turning it off clears the flag again.
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);

        WorkoutPrefs.setScreenEnabled(false, activity);
        assertFalse(WorkoutPrefs.isScreenEnabled(activity));
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }
}
