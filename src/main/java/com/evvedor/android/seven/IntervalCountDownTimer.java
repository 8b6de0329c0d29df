/*
 * Runs one timed phase of the workout and, when it ends, starts the next phase on the fragment it
 * was given. Each tick writes the time left into the fragment and may speak it. On finish, a
 * "Start" or "Rest" timer calls startExercise. An "Exercise" timer advances exerciseIndex and then
 * calls startRest, starts another round through startRepeat, or shows the finished screen. The
 * timer and the fragment share remainingMillis, currentPhase, exerciseIndex and roundIndex.
 */
package com.evvedor.android.seven;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

public class IntervalCountDownTimer  extends CountDownTimer {
    private String phase;
    final WorkoutTimerFragment fragment;

    public IntervalCountDownTimer(WorkoutTimerFragment frag, long startTime, long interval, String phase) {
        super(startTime, interval);
        fragment = frag;
        this.phase = phase;
        // Stored on the fragment so that a pause and resume can build a new timer for the same
        // phase.
        frag.currentPhase = phase;
    }

    @Override
    public void onFinish() {
        fragment.remainingMillis = 0;
        fragment.timerText.setText("START");
        try {
            synchronized (this) {
                // Holds for 200 ms before the next phase starts; an interrupt only ends the wait
                // early.
                this.wait(200);
            }
        } catch (InterruptedException e) {
        }

        if (phase.equals("Exercise")) {
            fragment.exerciseIndex++;
            // 13 is the size of the fragment's exercise array, so reaching it means the round's
            // last exercise is done.
            if (fragment.exerciseIndex >= 13) {
                // With totalRounds 3, rounds 1 and 2 go on to startRepeat, and the finish of round
                // 3 ends the workout.
                if (fragment.roundIndex < fragment.totalRounds) {
                    fragment.roundIndex++;
                    fragment.startRepeat();
                }
                else {

                    ((WorkoutActivity) fragment.getActivity()).speak("Done. Congratulations!");
                    fragment.exerciseNameText.setText("DONE");
                    fragment.exerciseImage.setVisibility(View.GONE);
                    fragment.restartButton.setVisibility(View.GONE);
                    fragment.pauseButton.setVisibility(View.GONE);
                    // Put back to 1 so that a new start begins with the first round.
                    fragment.roundIndex = 1;
                    fragment.started = false;
                }
            } else {
                fragment.startRest();
            }
        } else {
            fragment.startExercise();

        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.remainingMillis = millisUntilFinished;
        // Whole seconds, rounded down: 4999 ms shows 4.
        fragment.timerText.setText("" + millisUntilFinished / 1000);
        if (fragment.countdownEnabled) {
            // Speaks only on ticks whose whole-second value is 3 or less; any exception, such as
            // from a missing activity, is logged and the number is skipped.
            if (millisUntilFinished / 1000 <= 3) {
                try {
                    ((WorkoutActivity) fragment.getActivity()).speak(Long.toString(millisUntilFinished / 1000));
                } catch (Exception e) {
                    Log.d("COUNTDOWN", "EXCEPTION");
                }
            }
        }
    }
}
