/*
 * Static helpers that each create a CommonDialog, pick its body layout, wire the button listeners,
 * make it non-cancelable so Back and outside taps do not close it, show it and return it. addView
 * is always called before setTitle and setContent, because those text views exist only after the
 * stub inflates. Passing a null click listener leaves that button as a plain dismiss button. The
 * one-listener variants hide the cancel button instead of wiring it.
 */
package com.view.dialog;

import android.content.Context;
import android.view.View;

public class CommonDialogUtil {

    /**
     * Titled dialog with only an OK button; the returned dialog lets callers change text or
     * dismiss it later.
     */
    public static CommonDialog showDialog(Context context, String title, String content, final View.OnClickListener okClick) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(R.layout.dialog_library_has_title);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setOkBtnClick(okClick);
        dialog.setCancleBtnGone();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Titled dialog with both buttons; each listener runs before the button dismisses the dialog.
     */
    public static CommonDialog showDialog(Context context, String title, String content, final View.OnClickListener okClick, View.OnClickListener cancleClick) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(R.layout.dialog_library_has_title);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setOkBtnClick(okClick);
        dialog.setCancleBtnClick(cancleClick);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * The no-title layout binds only the title view, so the message text goes through setTitle.
     */
    public static CommonDialog showNoTitleDialog(Context context, String content, final View.OnClickListener okClick, View.OnClickListener cancleClick) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(R.layout.dialog_library_no_title);
        dialog.setTitle(content);
        dialog.setOkBtnClick(okClick);
        dialog.setCancleBtnClick(cancleClick);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static CommonDialog showNoTitleDialog(Context context, String content, final View.OnClickListener okClick) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(R.layout.dialog_library_no_title);
        dialog.setTitle(content);
        dialog.setOkBtnClick(okClick);
        dialog.setCancleBtnGone();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Button labels are applied after the listeners; the order does not matter since neither step
     * touches the other.
     */
    public static CommonDialog showNoTitleDialog(Context context, String content, String okBtn, String cancleBtn, final View.OnClickListener okClick, View.OnClickListener cancleClick) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(R.layout.dialog_library_no_title);
        dialog.setTitle(content);
        dialog.setOkBtnClick(okClick);
        dialog.setCancleBtnClick(cancleClick);
        dialog.setCancelable(false);
        dialog.setOkBtnContent(okBtn);
        dialog.setCancleBtnContent(cancleBtn);
        dialog.show();
        return dialog;
    }

    /**
     * Shows an empty no-title dialog and installs no button listeners. Callers fill it through
     * getTitleView() on the returned dialog.
     */
    public static CommonDialog showNoTitleDialog(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(R.layout.dialog_library_no_title);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * layoutId takes CommonDialog's custom-layout branch unless it equals one of the two built-in
     * layout ids. An id of 0 leaves the body empty while the buttons still work.
     */
    public static CommonDialog showCustomDialog(Context context, int layoutId, String okBtn, String cancleBtn, final View.OnClickListener okClick, View.OnClickListener cancleClick) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.addView(layoutId);
        dialog.setOkBtnClick(okClick);
        dialog.setCancleBtnClick(cancleClick);
        dialog.setCancelable(false);
        dialog.setOkBtnContent(okBtn);
        dialog.setCancleBtnContent(cancleBtn);
        dialog.show();
        return dialog;
    }
}
