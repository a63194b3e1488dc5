package com.dravora;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on a screen beyond the host's launch and follow: taps by text, list rows, results. */
public abstract class ScreenTest extends AppTest {

    private static volatile boolean offline;
    private static final Interceptor NETWORK = chain -> {
        if (offline) {
            throw new IOException("no network");
        }
        return chain.proceed(chain.request());
    };

    /** While on, every request of the app fails as a phone with no network sees it. */
    static void offline(boolean on) {
        try {
            Field f = OkGo.class.getDeclaredField("okHttpClient");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(OkGo.getInstance());
            if (!client.interceptors().contains(NETWORK)) {
                f.set(OkGo.getInstance(), client.newBuilder().addInterceptor(NETWORK).build());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        offline = on;
    }

    @After
    public void online() {
        offline = false;
    }

    /** Clicks the first shown view under root whose text is text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
    }

    /** What the latest dialog shows. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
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
        int position = i + (list instanceof XRecyclerView ? 1 : 0);
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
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
