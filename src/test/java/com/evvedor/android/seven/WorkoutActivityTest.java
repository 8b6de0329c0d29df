/*
 * Drives WorkoutActivity through Robolectric the way a user would, with short durations set in
 * launch before the activity is built, so a full two-round workout fits in a few simulated
 * minutes. Helpers read views, the lines spoken by the shadow speech engine, drawable resource ids
 * and the circle's arc sweep. runUntil advances the main looper clock in 100 ms steps until a
 * phase label appears. The tests cover the count-in, both rounds, the spoken countdown, pause and
 * resume, the restart and Back dialogs, the ongoing notification, a failed speech engine and
 * settings changed mid-workout.
 */
package com.evvedor.android.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Uses the workout screen as a user would: WorkoutActivity launched from the manifest,
 * taps on its views, the Back key, and the clock advanced on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {
    /**
     * This is the workout order. Only the first exercise is named by the count-in, so the round
     * test expects the break announcements to name the other twelve, subList(1, 13).
     */
    private static final List<String> EXERCISES = Arrays.asList("Jumping Jacks", "Wall Sit", "Push Up",
            "Abdominal Crunch", "Chair Step-Up", "Squat", "Triceps Chair Dip", "Plank", "High Knees",
            "Lunge", "Push-Up and Rotation", "Right Side Plank", "Left Side Plank");

    private ActivityController<WorkoutActivity> controller;
    private WorkoutActivity activity;

    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // These are set before the activity is built so the first workout reads them: a short
        // count-in, short exercises and rests, and two rounds.
        WorkoutPrefs.setCountInDuration(app, 3);
        WorkoutPrefs.setExerciseDuration(app, 2);
        WorkoutPrefs.setRestDuration(app, 1);
        WorkoutPrefs.setRepeatDuration(app, 2);
        // Launching through the manifest's launcher intent checks that WorkoutActivity is the
        // entry point; setup then takes it through to resumed.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WorkoutActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(WorkoutActivity.class, launcher).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // The shadow records which resource the drawable was created from, so tests compare
        // against R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> spoken() {
        // This reads the static engine the activity created; it is replaced on each onCreate, so
        // it reflects the current launch.
        return shadowOf(WorkoutActivity.mTextToSpeech).getSpokenTextList();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advances the clock in steps until the exercise line reads the text; returns the time taken. */
    private long runUntil(String exerciseLine) {
        long millis = 0;
        // The 120000 ms cap ends the loop if the label never appears, and the assertEquals then
        // fails naming the expected text. The returned time is rounded up to the 100 ms step.
        while (!text(R.id.exercise_name).equals(exerciseLine) && millis < 120000) {
            idle(100);
            millis += 100;
        }
        assertEquals(exerciseLine, text(R.id.exercise_name));
        return millis;
    }

    /** The sweep of the arc of time left that the circle draws. */
    private float sweep() {
        Canvas canvas = new Canvas();
        // Drawing onto a fresh Canvas makes getDrawnArc(0) the first arc of this pass.
        // CircleTimerView.onDraw draws its ring with drawOval and only the time-left arc with
        // drawArc.
        view(R.id.timer_time).draw(canvas);
        return shadowOf(canvas).getDrawnArc(0).sweepAngle;
    }

    private int background() {
        return ((ColorDrawable) view(R.id.fragment_linear).getBackground()).getColor();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void pressBack() {
        // Both halves of the key press are sent; WorkoutActivity reacts to the down event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs any work the button's click posted to the main looper before the test checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsWorkoutScreen() {
        assertEquals("Workout", activity.getTitle().toString());
        assertEquals("START", text(R.id.timer));
        assertTrue(view(R.id.timer_time).isShown());
        assertTrue(view(R.id.exercise_image).isShown());
        assertTrue(view(R.id.repeat_text).isShown());
        // Before any tap only the start screen shows; the restart and pause controls appear once
        // the workout starts.
        assertFalse(view(R.id.restart).isShown());
        assertFalse(view(R.id.pause_image).isShown());
    }

    @Test
    public void tapStartsRoundOne() {
        view(R.id.timer_label).performClick();

        assertEquals("Round 1/2", text(R.id.repeat_text));
        assertEquals("Starting with: Jumping Jacks", text(R.id.exercise_name));
        assertEquals(R.drawable.jumping_jacks, image(R.id.exercise_image));
        // The tap queues exactly two lines, and the engine must be in QUEUE_ADD mode so the second
        // does not cut off the first.
        assertEquals(Arrays.asList("Round 1 of 2", "Starting with Jumping Jacks"), spoken());
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(WorkoutActivity.mTextToSpeech).getQueueMode());
        assertTrue(view(R.id.restart).isShown());
        assertTrue(view(R.id.pause_image).isShown());
        idle(1000);
        // One second into the count-in, the arc must already have shrunk below 300 of 360 degrees.
        assertTrue(sweep() < 300);
    }

    @Test
    public void roundsRunEveryExerciseInOrderThenDone() {
        view(R.id.timer_label).performClick();

        runUntil("Jumping Jacks");
        // Exercise phases use a black background, and rest phases use the colour checked below.
        assertEquals(Color.BLACK, background());
        // With an exercise duration of 2, the timer reads "3" at the moment the exercise name
        // appears. resumeTakesChangedSettingsFromTheNextPhase expects "6" for a duration of 5 in
        // the same way.
        assertEquals("3", text(R.id.timer));
        assertTrue(spoken().contains("Go"));
        runUntil("Up Next: Wall Sit");
        assertEquals(Color.parseColor("#3b9abd"), background());
        assertEquals(R.drawable.wall_sits, image(R.id.exercise_image));
        assertTrue(spoken().contains("Break! Up Next Wall Sit"));

        runUntil("Starting with: Jumping Jacks");
        assertEquals("Round 2/2", text(R.id.repeat_text));
        runUntil("DONE");
        assertEquals("Done. Congratulations!", spoken().get(spoken().size() - 1));
        assertEquals(View.GONE, view(R.id.exercise_image).getVisibility());
        assertEquals(View.GONE, view(R.id.restart).getVisibility());
        assertEquals(View.GONE, view(R.id.pause_image).getVisibility());
        // Only round headers and the exercise names after the 15-character "Break! Up Next "
        // prefix are kept, so the list shows each round's exercise order.
        List<String> announced = new ArrayList<>();
        for (String line : spoken()) {
            if (line.startsWith("Break! Up Next ")) {
                announced.add(line.substring(15));
            } else if (line.startsWith("Round ")) {
                announced.add(line);
            }
        }
        List<String> round = EXERCISES.subList(1, 13);
        List<String> expected = new ArrayList<>();
        expected.add("Round 1 of 2");
        expected.addAll(round);
        expected.add("Round 2 of 2");
        expected.addAll(round);
        assertEquals(expected, announced);

        // After DONE, the same label starts a fresh workout from round one.
        view(R.id.timer_label).performClick();
        assertEquals("Round 1/2", text(R.id.repeat_text));
        assertEquals("Starting with: Jumping Jacks", text(R.id.exercise_name));
        assertTrue(view(R.id.exercise_image).isShown());
    }

    @Test
    public void countdownSpeaksLastSecondsOnlyWhenOn() {
        view(R.id.timer_label).performClick();
        runUntil("Jumping Jacks");
        assertTrue(spoken().contains("2"));
        assertTrue(spoken().contains("1"));
        // "4" would only be spoken for a longer count; the countdown covers just the last seconds.
        assertFalse(spoken().contains("4"));

        WorkoutPrefs.setCountdownEnabled(false, activity);
        // Pausing and resuming is expected to make the fragment pick up the changed setting.
        controller.pause().resume();
        int before = spoken().size();
        runUntil("Up Next: Wall Sit");
        runUntil("Wall Sit");
        // Only lines spoken after the setting changed are checked, and none of them may be a bare
        // number.
        for (String line : spoken().subList(before, spoken().size())) {
            assertFalse(line, line.matches("\\d+"));
        }
    }

    @Test
    public void pauseKeepsPhaseAndResumeGoesOnFromTimeLeft() {
        view(R.id.timer_label).performClick();
        idle(2000);
        view(R.id.pause_image).performClick();
        assertTrue(view(R.id.pause_text).isShown());
        assertEquals(R.drawable.ic_play, image(R.id.pause_image));
        String shown = text(R.id.timer);
        float paused = sweep();
        // Two seconds into the count-in, the arc is expected to stand near half: 180 degrees, give
        // or take 15.
        assertEquals(180, paused, 15);

        // Ten seconds is longer than the whole count-in, so an unchanged phase, timer text and
        // sweep show that the clock stood still while paused.
        idle(10000);
        assertEquals("Starting with: Jumping Jacks", text(R.id.exercise_name));
        assertEquals(shown, text(R.id.timer));
        assertEquals(paused, sweep(), 0.01f);

        view(R.id.timer_label).performClick();
        assertFalse(view(R.id.pause_text).isShown());
        assertEquals(R.drawable.ic_pause, image(R.id.pause_image));
        idle(500);
        assertTrue(sweep() < paused);
        // The count-in must finish within about the time it had left, not start over from full.
        assertTrue(runUntil("Jumping Jacks") <= 3000);
        assertEquals(360, sweep(), 15);

        // Hiding and showing the fragment is expected to leave the workout paused, and pause_image
        // then resumes it.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment workout = fragments.findFragmentById(android.R.id.content);
        fragments.beginTransaction().hide(workout).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().show(workout).commit();
        fragments.executePendingTransactions();
        assertTrue(view(R.id.pause_text).isShown());
        view(R.id.pause_image).performClick();
        assertFalse(view(R.id.pause_text).isShown());
        runUntil("Up Next: Wall Sit");
    }

    @Test
    public void restartAsksAndOnlyOkStartsOver() {
        view(R.id.timer_label).performClick();
        runUntil("Jumping Jacks");
        view(R.id.restart).performClick();
        assertEquals("Are you sure you want to restart the entire workout?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cancel leaves the workout running on to the next phase.
        press(DialogInterface.BUTTON_NEGATIVE);
        runUntil("Up Next: Wall Sit");

        view(R.id.pause_image).performClick();
        view(R.id.restart).performClick();
        // Restarting while paused is expected to bring back round one unpaused with a full arc,
        // and its count-in must end within 4000 ms.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Round 1/2", text(R.id.repeat_text));
        assertEquals("Starting with: Jumping Jacks", text(R.id.exercise_name));
        assertEquals(R.drawable.ic_pause, image(R.id.pause_image));
        assertFalse(view(R.id.pause_text).isShown());
        assertEquals(360, sweep(), 15);
        assertTrue(runUntil("Jumping Jacks") <= 4000);
    }

    @Test
    public void phasesPostOneOngoingNotificationThatReturnsToTheWorkout() {
        view(R.id.timer_label).performClick();
        runUntil("Jumping Jacks");
        // A single notification with id 1 is updated in place for each phase, and its text names
        // the phase after the current one.
        Notification exercise = shadowOf(notifications()).getNotification(1);
        assertEquals("Jumping Jacks", exercise.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Up Next: Rest", exercise.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_seven, exercise.icon);
        assertTrue((exercise.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        runUntil("Up Next: Wall Sit");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification rest = shadowOf(notifications()).getNotification(1);
        assertEquals("Rest", rest.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Up Next: Wall Sit", rest.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(rest.contentIntent).getSavedIntent();
        assertEquals(WorkoutActivity.class.getName(), tap.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP brings the running activity forward instead of
        // stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
    }

    @Test
    public void backAsksAndOnlyExitEndsTheWorkout() {
        view(R.id.timer_label).performClick();
        runUntil("Jumping Jacks");
        pressBack();
        // Cancel leaves the activity open and the workout running.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        runUntil("Up Next: Wall Sit");

        pressBack();
        // Exit must stop speech, clear the ongoing notification and finish the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(WorkoutActivity.mTextToSpeech).isStopped());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSpeechEngineIsReportedAndTheWorkoutStillRuns() {
        // Calling the stored listener directly stands in for the engine reporting how its start
        // went.
        TextToSpeech.OnInitListener engine = shadowOf(WorkoutActivity.mTextToSpeech).getOnInitListener();
        engine.onInit(TextToSpeech.SUCCESS);
        // A successful start must raise no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        engine.onInit(TextToSpeech.ERROR);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("unavailable"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the report is dismissed, the workout must start and run as usual.
        view(R.id.timer_label).performClick();
        assertEquals("Round 1/2", text(R.id.repeat_text));
        runUntil("Jumping Jacks");
    }

    @Test
    public void resumeTakesChangedSettingsFromTheNextPhase() {
        view(R.id.timer_label).performClick();
        // These change during the count-in, so they apply from the next phase: no vibration yet,
        // then the timer shows 6 and the device vibrates as the exercise begins.
        WorkoutPrefs.setExerciseDuration(activity, 5);
        WorkoutPrefs.setVibrateEnabled(true, activity);
        controller.pause().resume();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        runUntil("Jumping Jacks");
        assertEquals("6", text(R.id.timer));
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
