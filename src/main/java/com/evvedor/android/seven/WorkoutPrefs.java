/*
 * Static helpers that read and write the workout settings in the app's default SharedPreferences,
 * plus two small utilities. Durations are stored in seconds under fixed keys. Each getter gives a
 * default when its key is missing: exercise 30, rest 10, count-in 10, rounds 1, countdown on, and
 * vibrate and keep-screen-on off. Each setter writes one key. On Gingerbread and later it saves
 * with apply(), which writes asynchronously; on older versions it uses commit(), which is
 * synchronous.
 */
package com.evvedor.android.seven;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

public class WorkoutPrefs {
    /**
     * Largest of three floats, found by two Math.max calls; if any input is NaN the result is NaN.
     */
    public static float maxOf3(float a, float b, float c) {
        return Math.max(a, Math.max(b, c));
    }

    public static int getRepeatDuration(Context c) {
        // Number of rounds; the timer fragment reads it into totalRounds.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("repeat_duration", 1);
    }

    public static long getElapsedTime() {
        // Milliseconds since boot, counting deep sleep; changes to the wall clock do not affect
        // it.
        return SystemClock.elapsedRealtime();
    }

    public static void setRepeatDuration(Context c, int repeatDuration) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putInt("repeat_duration", repeatDuration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    public static void setCountdownEnabled(boolean state, Context c) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putBoolean("countdown_enabled", state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    public static int getExerciseDuration(Context c) {
        // In seconds; callers multiply by 1000 to get milliseconds, so the default 30 becomes
        // 30000 ms.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("exercise_duration", 30);
    }

    public static void setExerciseDuration(Context c, int seconds) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putInt("exercise_duration", seconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    public static void setVibrateEnabled(boolean state, Context c) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putBoolean("vibrate_enabled", state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    public static int getRestDuration(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("rest_duration", 10);
    }

    public static void setRestDuration(Context c, int seconds) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putInt("rest_duration", seconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    /**
     * Applies the setting to the window at once as well as saving it. c must be an Activity, or
     * the cast throws ClassCastException. The flag keeps the display on while this window is
     * visible.
     */
    public static void setScreenEnabled(boolean state, Context c) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putBoolean("screen_enabled", state);
        if (state) {
            Log.d("COUNTDOWN", "flag on");
            ((Activity) c).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.d("COUNTDOWN", "flag off");
            ((Activity) c).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    /**
     * Seconds of lead-in before the first exercise of each round.
     */
    public static int getCountInDuration(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("countin_duration", 10);
    }

    public static void setCountInDuration(Context c, int seconds) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(c).edit();
        sp.putInt("countin_duration", seconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    /**
     * Defaults to true, so the last seconds are spoken until the user turns this off.
     */
    public static boolean isCountdownEnabled(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("countdown_enabled", true);
    }

    public static boolean isVibrateEnabled(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("vibrate_enabled", false);
    }

    public static boolean isScreenEnabled(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("screen_enabled", false);
    }
}
