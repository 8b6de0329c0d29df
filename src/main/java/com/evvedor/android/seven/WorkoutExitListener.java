/*
 * Confirms leaving the workout: it runs the activity's back handling, stops any speech in
 * progress, ends the workout and closes the activity.
 */
package com.evvedor.android.seven;

import android.content.DialogInterface;

class WorkoutExitListener implements DialogInterface.OnClickListener {

    final WorkoutActivity activity;

    WorkoutExitListener(WorkoutActivity workoutActivity) {
        activity = workoutActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onBackPressed();
        // mTextToSpeech is a static field that can be null, so it is checked before stop.
        if (WorkoutActivity.mTextToSpeech != null) {
            WorkoutActivity.mTextToSpeech.stop();
        }
        activity.endWorkout();
        activity.finish();
    }
}
