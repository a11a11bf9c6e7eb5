/*
 * Shows and hides a single indeterminate ProgressBar over the activity's content view. The bar is
 * built hidden in the constructor and is only attached to the view tree on the first run. After
 * that, run and stop just toggle its visibility, so the same widget is reused for the life of the
 * activity.
 */
package com.android.progressview;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner laid over the activity's content while it works.
 */
public class ProgressView {

    private final Activity activity;
    private final ProgressBar progressBar;

    public ProgressView(Activity activity) {
        this.activity = activity;
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void run() {
        // The check attaches the bar only once, because addView on a view that already has a
        // parent throws IllegalStateException.
        if (progressBar.getParent() == null) {
            // The content view is a FrameLayout, so the Gravity.CENTER in FrameLayout.LayoutParams
            // centres the spinner over the screen.
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Keeps the spinner above any views added to the content after it was attached.
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stop() {
        // Only hides the bar, leaving it attached so the next run skips the addView.
        progressBar.setVisibility(View.GONE);
    }
}
