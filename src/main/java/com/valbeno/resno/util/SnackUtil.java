/*
 * Builds snackbars in the app's style. BaseSnackBar creates each one from text or a string
 * resource, paints its background in the primary color, makes text and action white and applies
 * the typeface from Main.getIranSansRegular. The public helpers choose message and duration and
 * show the snackbar at once.
 */
package com.valbeno.resno.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.activity.SplashActivity;
import com.valbeno.resno.fragment.BaseFragment;

public class SnackUtil {

    public static void makeSplashFailureSnackBar(final SplashActivity splashActivity, View anchorView) {
        // Stays until dismissed or replaced; its try-again action calls checkAndPrepareApplication
        // on the splash activity.
        final Snackbar snackbar = BaseSnackBar.make(anchorView, R.string.load_dialog_failed, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashActivity.checkAndPrepareApplication();
            }
        });
        snackbar.show();
    }

    public static void makeLoadFailureSnackBar(BaseFragment baseFragment, View anchorView) {
        // Resolves the failure text through the fragment and shows it for the long duration; the
        // Context overload below does the same.
        Snackbar snackbar = BaseSnackBar.make(anchorView, baseFragment.getString(R.string.load_dialog_failed), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public static void makeLoadFailureSnackBar(Context context, View anchorView) {
        Snackbar snackbar = BaseSnackBar.make(anchorView, context.getString(R.string.load_dialog_failed), Snackbar.LENGTH_LONG);
        snackbar.show();
    }


    /**
     * Shows any message for the long duration, given either as a string resource or as text.
     */
    public static void makeMessageSnackBar(View view, @StringRes int message) {
        BaseSnackBar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void makeMessageSnackBar(View view, CharSequence message) {
        BaseSnackBar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Both make overloads apply identical styling and differ only in how the text is supplied, so
     * a styling change must be made in both.
     */
    static class BaseSnackBar {
        static Snackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
            Snackbar snackbar = Snackbar.make(view, text, duration);
            View snakeView = snackbar.getView();
            snakeView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));
            // Finds the snackbar's own message view by the support library id snackbar_text to
            // recolor it and set its font.
            TextView textView = snakeView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            textView.setTypeface(Main.getIranSansRegular());
            // The action text is white too, matching the message.
            snackbar.setActionTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            return snackbar;
        }

        static Snackbar make(@NonNull View view,
                             @StringRes int messageResId,
                             int duration) {
            Snackbar snackbar = Snackbar.make(view, messageResId, duration);
            View snakeView = snackbar.getView();
            snakeView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));
            TextView textView = snakeView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            textView.setTypeface(Main.getIranSansRegular());
            snackbar.setActionTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
            return snackbar;
        }
    }
}
