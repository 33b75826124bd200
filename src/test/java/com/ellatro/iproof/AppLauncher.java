/*
 * Launches the home screen under Robolectric and prints what a user would see. It prints every
 * visible, non-empty text in the window's view tree. If the latest alert dialog is still showing,
 * it then prints that dialog's title, message and visible buttons. It asserts nothing.
 */
package com.ellatro.iproof;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its launcher does, with Robolectric as the host, and prints what the screen
 * shows. Run by the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Walks the view tree depth first. A TextView's class name and text are printed only when the
     * view is shown and its text is not empty, then every child of a ViewGroup is visited the same
     * way.
     */
    private static void printTexts(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() {
        AccueilScreenActivity activity = Robolectric.buildActivity(AccueilScreenActivity.class).setup().get();
        // Runs the work posted to the main thread during setup, so the dialog printed is the one
        // left showing once that work is done.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            System.out.println("  title: " + shadowOf(dialog).getTitle());
            System.out.println("  message: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                // An AlertDialog hides the buttons it does not use, so only buttons that were
                // given a label are printed.
                if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    System.out.println("  button: " + dialog.getButton(which).getText());
                }
            }
        }
    }
}
