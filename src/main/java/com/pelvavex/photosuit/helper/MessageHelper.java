/*
 * Builds support AlertDialogs for one activity: a plain message that can optionally finish the
 * activity on OK, an update prompt whose buttons depend on the update level, and the
 * permission-denied text. Each method creates and shows a new dialog, so calling one twice stacks
 * two dialogs.
 */
package com.pelvavex.photosuit.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.android.utils.AppGlobals;
import com.proappstu.idwallet.R;

/**
 * The app's message dialogs: a plain message, the update offer and the permission-denied note.
 */
public class MessageHelper {

    /**
     * The short form can be cancelled and leaves the activity open.
     */
    public void showMessage(Activity activity, String message) {
        showMessage(activity, message, true, false);
    }

    /**
     * With finishOnOk, OK also closes the activity.
     */
    public void showMessage(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the dialog before finishing, so it is not left attached to an
                        // activity that is closing.
                        dialog.dismiss();
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * updateApp 2 is a forced update: no Later and no cancel. Update opens the url, or the app's
     * own store page when the url is empty.
     */
    public void showUpdateDialog(final Activity activity, int updateApp, final String url) {
        // Only the value 2 is forced; every other value gives a dialog that can be cancelled and
        // has a Later button.
        boolean forced = (updateApp == 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(!forced)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null or empty url falls back to this app's own store page through
                        // AppGlobals.rateApp.
                        if (url == null || url.length() == 0) {
                            AppGlobals.rateApp(activity);
                        } else {
                            // The activity context can start this intent without
                            // FLAG_ACTIVITY_NEW_TASK.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
        if (!forced) {
            // A null listener makes Later simply close the dialog.
            builder.setNegativeButton(R.string.later, null);
        }
        builder.show();
    }

    public void showPermissionDenied(Activity activity) {
        showMessage(activity, activity.getString(R.string.permission_denied));
    }
}
