package com.evvedor.android.seven;

/**
 * One exercise of the workout: the name shown and spoken, and the drawable that pictures it.
 */
public class Exercise {
    private final String name;
    private final int imageResource;

    public Exercise(String name, int imageResource) {
        this.name = name;
        this.imageResource = imageResource;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }
}
