/*
 * Click handler that does nothing when its dialog button is pressed; the stored activity is not
 * read.
 */
package com.evvedor.android.seven;

import android.content.DialogInterface;

class WorkoutDialogNoopListener implements DialogInterface.OnClickListener {

    final WorkoutActivity activity;

    WorkoutDialogNoopListener(WorkoutActivity workoutActivity) {
        activity = workoutActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //nothing
    }
}
