package com.evvedor.android.seven;

import android.content.DialogInterface;

class WorkoutDialogIgnoreListener implements DialogInterface.OnClickListener {

    final WorkoutActivity activity;

    WorkoutDialogIgnoreListener(WorkoutActivity workoutFragment) {
        activity = workoutFragment;
    }

    /**
     * Ignore button: no action beyond the dialog's own dismissal.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //nothing
    }
}
