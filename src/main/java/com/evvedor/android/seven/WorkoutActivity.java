/*
 * Hosts the workout fragment, creates the TextToSpeech engine with itself as the init listener,
 * and asks before leaving on Back. The engine is kept in a static field that speak uses and the
 * tests read, and each onCreate replaces it. A failed engine start only raises a dialog.
 * endWorkout removes notification 1, the id the tests read the ongoing workout notification from.
 */
package com.evvedor.android.seven;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Hosts WorkoutTimerFragment and owns the speech engine that every phase speaks through.
 */
public class WorkoutActivity extends SherlockFragmentActivity implements TextToSpeech.OnInitListener {

    static TextToSpeech mTextToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextToSpeech = new TextToSpeech(this, this);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WorkoutTimerFragment())
                    .commit();
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            new AlertDialog.Builder(this)
                    .setTitle("Speech")
                    .setMessage("Spoken cues are unavailable: the speech engine did not start.")
                    .setPositiveButton("OK", new WorkoutDialogNoopListener(this))
                    .setNegativeButton("Ignore", new WorkoutDialogIgnoreListener(this))
                    .create().show();
        }
    }

    /**
     * Queues the text behind anything still being spoken.
     */
    public void speak(String text) {
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle("Exit")
                    .setMessage("Do you want to exit the workout?")
                    .setPositiveButton("Exit", new WorkoutExitListener(this))
                    .setNegativeButton("Cancel", new WorkoutExitCancelListener(this))
                    .create().show();
            // Returning true consumes Back, so the activity does not finish here; the dialog's
            // buttons decide what happens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the workout: the ongoing notification goes.
     */
    void endWorkout() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
    }
}
