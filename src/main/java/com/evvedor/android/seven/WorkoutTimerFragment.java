/*
 * Shows and runs an interval workout of 13 exercises per round, repeated for the set number of
 * rounds. The first tap calls startRepeat, which runs a count-in timer. Each
 * IntervalCountDownTimer then calls startExercise or startRest on this fragment when it finishes,
 * so the fragment and its timers pass control back and forth. Durations and options come from
 * WorkoutPrefs when the view is made and again on resume. A pause cancels the timer but keeps
 * remainingMillis and currentPhase, and a resume builds a new timer from them.
 */
package com.evvedor.android.seven;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class WorkoutTimerFragment  extends SherlockFragment implements View.OnClickListener {


    public TextView timerText, exerciseNameText, repeatText, pauseText;
    public ImageView exerciseImage, restartButton, pauseButton;
    CircleTimerView timer;
    /**
     * Milliseconds left in the current phase, written on each tick; a resume sizes its new timer
     * from this value.
     */
    long remainingMillis;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Exercise[] exercisesArray;
    /**
     * Only sets remainingMillis before the first tick.
     */
    private final long initialDurationMs = 30000L;
    private final long tickIntervalMs = 1000L;
    /**
     * True while a countdown runs and false while paused or not yet started; it decides whether a
     * tap pauses or resumes.
     */
    private boolean isExerciseTimerRunning = false;
    private RelativeLayout backgroundLayout;
    private LinearLayout timerLabelLayout;
    Vibrator vibrator;
    boolean countdownEnabled;
    private boolean vibrateEnabled, screenEnabled;
    /**
     * Set by the first tap; until then a tap starts the workout instead of pausing it.
     */
    boolean started = false;
    boolean restartEnabled = false;
    /**
     * Phase name of the latest timer: "Start", "Exercise" or "Rest". A resume passes it to the new
     * timer so that its finish leads to the right next step.
     */
    String currentPhase = "Exercise";
    /**
     * exerciseIndex is a position in exercisesArray, from 0 to 12; roundIndex counts from 1 up to
     * totalRounds.
     */
    int exerciseIndex, roundIndex = 1;
    int totalRounds;

    /**
     * Posts or replaces an ongoing notification; tapping it brings WorkoutActivity back.
     */
    private void showNotification(String name, String nextExerciseName) {
        // Build notification
        notificationBuilder = new NotificationCompat.Builder(getActivity())
                .setContentTitle(name)
                .setContentText("Up Next: " + nextExerciseName)
                .setSmallIcon(R.drawable.ic_stat_seven)
                .setOngoing(true);

        // Setup notification manager
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // Setup Activity if clicked from notification
        Intent intent = new Intent(getActivity(), WorkoutActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a WorkoutActivity already at the top instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before this
        // one is made.
        PendingIntent pi = PendingIntent.getActivity(getActivity(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pi);
        // Every phase uses id 1, so it updates one notification instead of adding more.
        notificationManager.notify(1, notificationBuilder.build());
    }

    private void setClickListeners() {
        pauseButton.setOnClickListener(this);
        timerLabelLayout.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    }

    /**
     * The one live countdown; each start method replaces it, and pause, restart, hide and destroy
     * cancel it.
     */
    CountDownTimer counter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout,
                container, false);

        timerText = view.findViewById(R.id.timer);
        exerciseNameText = view.findViewById(R.id.exercise_name);
        pauseText = view.findViewById(R.id.pause_text);
        exerciseImage = view.findViewById(R.id.exercise_image);
        timerText.setText("START");
        timer = view.findViewById(R.id.timer_time);
        isExerciseTimerRunning = false;
        remainingMillis = initialDurationMs;
        backgroundLayout = view.findViewById(R.id.fragment_linear);
        timerLabelLayout = view.findViewById(R.id.timer_label);
        restartButton = view.findViewById(R.id.restart);
        pauseButton = view.findViewById(R.id.pause_image);
        repeatText = view.findViewById(R.id.repeat_text);

        setClickListeners();

        // Settings are stored in seconds; 30 becomes 30000 ms here.
        exerciseDurationMillis = WorkoutPrefs.getExerciseDuration(getActivity()) * 1000;
        restDurationMillis = WorkoutPrefs.getRestDuration(getActivity()) * 1000;
        countInDurationMillis = WorkoutPrefs.getCountInDuration(getActivity()) * 1000;
        countdownEnabled = WorkoutPrefs.isCountdownEnabled(getActivity());
        vibrateEnabled = WorkoutPrefs.isVibrateEnabled(getActivity());
        screenEnabled = WorkoutPrefs.isScreenEnabled(getActivity());
        totalRounds = WorkoutPrefs.getRepeatDuration(getActivity());

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // The order here is the workout order, and the size of 13 matches the end-of-round check
        // in IntervalCountDownTimer.
        exercisesArray = new Exercise[13];
        exercisesArray[0] = new Exercise("Jumping Jacks", R.drawable.jumping_jacks);
        exercisesArray[1] = new Exercise("Wall Sit", R.drawable.wall_sits);
        exercisesArray[2] = new Exercise("Push Up", R.drawable.push_ups);
        exercisesArray[3] = new Exercise("Abdominal Crunch", R.drawable.ab_crunches);
        exercisesArray[4] = new Exercise("Chair Step-Up", R.drawable.step_chair);
        exercisesArray[5] = new Exercise("Squat", R.drawable.squats);
        exercisesArray[6] = new Exercise("Triceps Chair Dip", R.drawable.chair_dips);
        exercisesArray[7] = new Exercise("Plank", R.drawable.plank);
        exercisesArray[8] = new Exercise("High Knees", R.drawable.high_knees);
        exercisesArray[9] = new Exercise("Lunge", R.drawable.lunges);
        exercisesArray[10] = new Exercise("Push-Up and Rotation", R.drawable.push_up_rotate);
        exercisesArray[11] = new Exercise("Right Side Plank", R.drawable.right_side_plank);
        exercisesArray[12] = new Exercise("Left Side Plank", R.drawable.left_side_plank);

        return view;
    }

    long exerciseDurationMillis, restDurationMillis, countInDurationMillis;

    /**
     * Runs the exercise at exerciseIndex; for an index past the end of the array it does nothing.
     */
    final void startExercise() {
        backgroundLayout.setBackgroundColor(Color.parseColor("#000000"));
        if (exerciseIndex <= exercisesArray.length - 1) {
            showNotification(exercisesArray[exerciseIndex].getName(), "Rest");
            exerciseNameText.setText(exercisesArray[exerciseIndex].getName());
            exerciseNameText.setTextColor(Color.parseColor("#3b9abd"));
            exerciseImage.setImageResource(exercisesArray[exerciseIndex].getImageResource());
            try {
                ((WorkoutActivity) getActivity()).speak("Go");
            }
            catch(NullPointerException e) {
                //do nothing, fragment is no longer active
            }
            // The extra second makes the first tick show the full length: for a 30 s exercise the
            // timer gets 31000 ms, and a tick just after start reads 30.
            counter = new IntervalCountDownTimer(this, exerciseDurationMillis + 1000, tickIntervalMs, "Exercise");
            counter.start();
            // The ring is stopped and cleared before it gets the new length, so it starts this
            // phase from empty.
            timer.stopIntervalAnimation();
            timer.clearIntervalAnimation();
            timer.setIntervalTime(exerciseDurationMillis + 1000L);
            startTimerAnimation();
            if (vibrateEnabled) {
                vibrator.vibrate(1000);
            }
        }
    }

    public void startTimerAnimation() {
        timer.startIntervalAnimation();
    }

    public void stopTimerAnimation() {
        timer.pauseIntervalAnimation();
    }

    /**
     * Rest before the exercise at exerciseIndex, which IntervalCountDownTimer has already
     * advanced, so the text, image and speech name the next exercise.
     */
    final void startRest() {
        showNotification("Rest", exercisesArray[exerciseIndex].getName());
        backgroundLayout.setBackgroundColor(Color.parseColor("#3b9abd"));
        exerciseNameText.setText("Up Next: " + exercisesArray[exerciseIndex].getName());
        exerciseNameText.setTextColor(Color.parseColor("#FFFFFF"));
        exerciseImage.setImageResource(exercisesArray[exerciseIndex].getImageResource());
        try {
            ((WorkoutActivity) getActivity()).speak("Break! Up Next " + exercisesArray[exerciseIndex].getName());
        }
        catch(NullPointerException e) {
            //do nothing, fragment is no longer active
        }
        counter = new IntervalCountDownTimer(this, restDurationMillis + 1000, tickIntervalMs, "Rest");
        counter.start();
        timer.stopIntervalAnimation();
        timer.clearIntervalAnimation();
        timer.setIntervalTime(restDurationMillis + 1000L);
        startTimerAnimation();
        if (vibrateEnabled) {
            vibrator.vibrate(1000);
        }
    }

    /**
     * Starts a round: it sets exerciseIndex back to 0, shows the first exercise, speaks the round
     * number, and runs the count-in as phase "Start", whose finish calls startExercise.
     */
    final void startRepeat() {
        isExerciseTimerRunning = true;
        backgroundLayout.setBackgroundColor(Color.parseColor("#3b9abd"));
        exerciseIndex = 0;
        exerciseNameText.setTextColor(Color.parseColor("#FFFFFF"));
        exerciseNameText.setVisibility(View.VISIBLE);
        exerciseImage.setVisibility(View.VISIBLE);
        exerciseImage.setImageResource(exercisesArray[exerciseIndex].getImageResource());
        repeatText.setText("Round " + roundIndex + "/" + totalRounds);
        try {
            exerciseNameText.setText("Starting with: " + exercisesArray[exerciseIndex].getName());
        } catch (NullPointerException e) {
            //This should never happen
        }
        ((WorkoutActivity) getActivity()).speak("Round " + roundIndex + " of " + totalRounds);
        ((WorkoutActivity) getActivity()).speak("Starting with " + exercisesArray[exerciseIndex].getName());
        counter = new IntervalCountDownTimer(this, countInDurationMillis + 1000, tickIntervalMs, "Start");
        counter.start();
        timer.setIntervalTime(countInDurationMillis + 1000L);
        startTimerAnimation();
    }

    /**
     * The timer label and the pause button share this handler: the first tap starts the workout,
     * and later taps switch between pause and resume.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pause_image || v.getId() == R.id.timer_label) {
            if (!started) {
                started = true;
                restartButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                startRepeat();
            } else {
                if (isExerciseTimerRunning) {
                    isExerciseTimerRunning = false;

                    // After the cancel, remainingMillis keeps the value from the last tick, which
                    // the resume branch uses.
                    counter.cancel();
                    stopTimerAnimation();
                    pauseText.setVisibility(View.VISIBLE);
                    pauseButton.setImageResource(R.drawable.ic_play);
                } else {
                    isExerciseTimerRunning = true;
                    pauseText.setVisibility(View.INVISIBLE);
                    pauseButton.setImageResource(R.drawable.ic_pause);
                    // CountDownTimer has no resume, so a new one is made for the time left and the
                    // saved phase: a pause at 12400 ms resumes with a 12400 ms timer.
                    counter = new IntervalCountDownTimer(this, remainingMillis, tickIntervalMs, currentPhase);
                    counter.start();
                    startTimerAnimation();
                }
            }
        } else if (v.getId() == R.id.restart) {
            // The workout keeps running while the dialog is open; only OK restarts it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Restart")
                    .setMessage("Are you sure you want to restart the entire workout?")
                    .setPositiveButton("OK", new RestartConfirmListener(this))
                    .setNegativeButton("Cancel", new RestartCancelListener(this))
                    .create().show();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the countdown here means no later tick or finish reaches this destroyed
        // fragment.
        if (counter != null) {
            counter.cancel();
            counter = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any visibility change, whether shown or hidden, cancels the running timer and drops it,
        // so a running workout is first paused as a tap pauses it; the next tap resumes it.
        if (started && isExerciseTimerRunning) {
            onClick(pauseButton);
        }
        if (counter != null) {
            counter.cancel();
            counter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the settings again so that changes apply to phases started from now on; a timer
        // that is already running keeps its length.
        exerciseDurationMillis = WorkoutPrefs.getExerciseDuration(getActivity()) * 1000;
        restDurationMillis = WorkoutPrefs.getRestDuration(getActivity()) * 1000;
        countInDurationMillis = WorkoutPrefs.getCountInDuration(getActivity()) * 1000;
        countdownEnabled = WorkoutPrefs.isCountdownEnabled(getActivity());
        vibrateEnabled = WorkoutPrefs.isVibrateEnabled(getActivity());
        totalRounds = WorkoutPrefs.getRepeatDuration(getActivity());
        // Before the start, startRepeat writes this label, so it is refreshed only once the
        // workout has begun.
        if (started) {
            repeatText.setText("Round " + roundIndex + "/" + totalRounds);
        }
    }
}
