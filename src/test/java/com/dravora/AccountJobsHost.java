package com.dravora;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickUtils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account screens' tests do as a user: tap a text, answer a dialog, pick a photo. */
public abstract class AccountJobsHost extends AppTest {

    /** Taps the view that shows {@code text} (the nearest clickable view holding it). */
    protected void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        assertTrue(text + " is off", v.isEnabled());
        v.performClick();
        settle();
    }

    protected void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /** The dialog on top and what it says. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        collectTexts(dialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Waits for a dialog that says {@code text}. */
    protected void awaitDialog(String text) {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialogTexts().contains(text));
    }

    /** Confirms the app's dialog (its "ok" button). */
    protected void confirm() {
        dialog().findViewById(R.id.ok).performClick();
        settle();
    }

    /** Destroys a finished screen, as Android does soon after finish() (the host keeps it alive). */
    protected void destroy(Activity finished) {
        try {
            java.lang.reflect.Field f = AppTest.class.getDeclaredField("activities");
            f.setAccessible(true);
            for (Object c : (List<?>) f.get(this)) {
                if (((ActivityController<?>) c).get() == finished) {
                    ((ActivityController<?>) c).pause().stop().destroy();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** Taps the photo grid's "+" and answers the picker with a new image file. */
    protected void pickPhoto(Activity activity) {
        tap(activity, "+");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image().getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickUtils.KEY_SELECTED_PHOTOS, paths));
        settle();
    }

    private static File image() {
        try {
            File file = File.createTempFile("photo", ".png", app().getCacheDir());
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            img.setRGB(10, 10, 0xff0000);
            ImageIO.write(img, "png", file);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
