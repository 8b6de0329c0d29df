/*
 * Cancel button for the exit dialog; doing nothing leaves the workout and the activity as they
 * are.
 */
package com.evvedor.android.seven;

import android.content.DialogInterface;

class WorkoutExitCancelListener implements DialogInterface.OnClickListener {

    final WorkoutActivity activity;

    WorkoutExitCancelListener(WorkoutActivity workoutActivity) {
        activity = workoutActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //nothing
    }
}
