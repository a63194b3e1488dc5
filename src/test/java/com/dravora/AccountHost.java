package com.dravora;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravora.service.MainService;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the user and account tests add to the host: a member as the app holds one, taps by text, answers to screens. */
abstract class AccountHost extends AppTest {

    /** The stand-in's member, signed in before: the app fetched the member and the order info at its start (tasks 3 and 11). */
    protected void member(String phone) {
        signedIn(phone);
        MainService.newTask(3);
        MainService.newTask(11);
        settle();
    }

    /** Taps the visible view that shows {@code text}, or the view holding it, in {@code root}. */
    protected void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text + " in " + root, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    protected void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a visible view in {@code root} shows {@code text}. */
    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen that {@code from} started for a result ends with {@code code}: {@code from} gets it, as Android would. */
    protected void answer(Activity from, Intent started, int code, Intent data) {
        shadowOf(from).receiveResult(started, code, data);
        settle();
    }

    protected void answer(Activity from, Activity started) {
        answer(from, started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
