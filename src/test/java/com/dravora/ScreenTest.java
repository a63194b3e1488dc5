package com.dravora;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on a screen beyond the host's launch and follow: taps by text, list rows, results. */
public abstract class ScreenTest extends AppTest {

    /** Clicks the first shown view under root whose text is text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The shown rows of a list (an XRecyclerView's refresh header and footer left out). */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - (list instanceof XRecyclerView ? 2 : 0);
    }

    /** The view of row i (an XRecyclerView counts its refresh header as row -1). */
    static View row(RecyclerView list, int i) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + (list instanceof XRecyclerView ? 1 : 0));
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    /** Scrolls a list to its end, as a finger does; an XRecyclerView then loads more. */
    void scrollToEnd(RecyclerView list) {
        layout(list);
        list.scrollBy(0, 100000);
        settle();
    }

    /** Lays the screen out at the host's 360x640 dp. */
    static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Hands the result that child finished with back to the screen that started it. */
    void result(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }
}
