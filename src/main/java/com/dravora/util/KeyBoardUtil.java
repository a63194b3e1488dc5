package com.dravora.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for the focused view. Both may be called from any thread:
 * the work runs on the activity's UI thread. Nothing happens when no view has focus.
 */
public class KeyBoardUtil {

    public static void hideKeyBoard(Activity activity) {
        setKeyboard(activity, false);
    }

    public static void showKeyboard(Activity activity) {
        setKeyboard(activity, true);
    }

    private static void setKeyboard(final Activity activity, final boolean show) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View focus = activity.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (focus == null || imm == null) {
                    return;
                }
                if (show) {
                    imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        });
    }
}
