/*
 * Negative button of the restart dialog; the click does nothing, so the workout keeps running as
 * it was.
 */
package com.evvedor.android.seven;

import android.content.DialogInterface;

class RestartCancelListener implements DialogInterface.OnClickListener {

    final WorkoutTimerFragment fragment;

    RestartCancelListener(WorkoutTimerFragment workoutTimerFragment) {
        fragment = workoutTimerFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //nothing
    }
}
