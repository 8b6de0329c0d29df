/*
 * Positive button of the restart dialog: it stops the current countdown and ring animation, sets
 * the pause controls back to their running look, and starts again from round 1 with the count-in.
 */
package com.evvedor.android.seven;

import android.content.DialogInterface;
import android.view.View;

class RestartConfirmListener implements DialogInterface.OnClickListener {

    final WorkoutTimerFragment fragment;

    RestartConfirmListener(WorkoutTimerFragment workoutTimerFragment) {
        fragment = workoutTimerFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Before the first start there is nothing to restart, so the click is ignored.
        if(fragment.started) {
            if(fragment.counter != null) {
                fragment.counter.cancel();
            }
            if (fragment.timer != null) {
                fragment.timer.stopIntervalAnimation();
                fragment.timer.resetIntervalAnimation();
            }
            fragment.restartEnabled = false;
            fragment.pauseButton.setImageResource(R.drawable.ic_pause);
            fragment.pauseText.setVisibility(View.INVISIBLE);
            fragment.roundIndex = 1;
            fragment.startRepeat();
        }

    }
}
