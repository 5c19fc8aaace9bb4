package com.ellevan.sdk.main.activity.view;

/**
 * Lets callers show and close a progress indicator through one interface.
 */
public interface ProgressView {

    public void show();

    public void close();

}
