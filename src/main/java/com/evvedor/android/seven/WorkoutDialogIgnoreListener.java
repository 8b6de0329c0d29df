/*
 * Dialog button handler that ignores the click; it keeps the activity passed in but does not use
 * it.
 */
package com.evvedor.android.seven;

import android.content.DialogInterface;

class WorkoutDialogIgnoreListener implements DialogInterface.OnClickListener {

    final WorkoutActivity activity;

    WorkoutDialogIgnoreListener(WorkoutActivity workoutActivity) {
        activity = workoutActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //nothing
    }
}
