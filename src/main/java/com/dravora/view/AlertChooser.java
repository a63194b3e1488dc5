/*
 * Builds an action sheet entirely from views made in code. The Builder gathers the title, parallel
 * lists of item texts and listeners, and the negative item. Its show then creates the dialog,
 * stacks the rows in a white group with thin dividers, puts the negative row under it after a gap,
 * and styles and shows the window.
 */
package com.dravora.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet at the bottom of the screen: an optional title, the items, then the negative
 * item apart. A tap hands the sheet to the item's listener, which dismisses it when it is done.
 */
public class AlertChooser extends Dialog {

    /**
     * Receives the dialog itself, so the listener decides whether and when to dismiss it; a tap on
     * a row does not close the sheet by itself.
     */
    public interface OnItemClickListener {
        void OnItemClick(AlertChooser dialog);
    }

    private AlertChooser(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Index i of items goes with index i of listeners; addItem is the only place either list
         * grows, so both always have the same length, which show depends on.
         */
        private final List<String> items = new ArrayList<>();
        private final List<OnItemClickListener> listeners = new ArrayList<>();
        private String negativeItem;
        private OnItemClickListener negativeListener;
        private int itemColor = Color.BLACK;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Items show in the order added, duplicates included; a null listener gives a row that
         * ignores taps.
         */
        public Builder addItem(String item, OnItemClickListener listener) {
            items.add(item);
            listeners.add(listener);
            return this;
        }

        /**
         * A later call replaces the earlier negative item; a null item means no negative row is
         * shown.
         */
        public Builder setNegativeItem(String item, OnItemClickListener listener) {
            negativeItem = item;
            negativeListener = listener;
            return this;
        }

        /** The text colour of the items (not of the title or the negative item). */
        public Builder setItemColor(int color) {
            itemColor = color;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current state, so one builder can show
         * the sheet again.
         */
        public AlertChooser show() {
            AlertChooser dialog = new AlertChooser(context);
            int gap = DisplayUtil.dip2px(context, 8);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(gap, gap, gap, gap);

            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            group.setBackgroundColor(Color.WHITE);
            if (title != null) {
                group.addView(dialog.row(title, Color.GRAY, 14, null));
            }
            for (int i = 0; i < items.size(); i++) {
                // A divider goes in only when a row is already there, so lines sit between rows
                // and never on top: a title and two items give title, line, item, line, item.
                if (group.getChildCount() > 0) {
                    group.addView(dialog.divider());
                }
                group.addView(dialog.row(items.get(i), itemColor, 18, listeners.get(i)));
            }
            root.addView(group);
            if (negativeItem != null) {
                TextView negative = dialog.row(negativeItem, Color.BLACK, 18, negativeListener);
                negative.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = gap;
                root.addView(negative, params);
            }

            // This has to come before setContentView, since the framework refuses window features
            // once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            // A transparent window background lets the padding gap around the white group and the
            // negative row show through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return dialog;
        }
    }

    /**
     * sizeSp is in scaled pixels, the unit setTextSize(int) uses; a null listener leaves the row
     * with no click handler.
     */
    private TextView row(String text, int color, int sizeSp, final OnItemClickListener listener) {
        TextView tv = new TextView(getContext());
        int padding = DisplayUtil.dip2px(getContext(), 14);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(sizeSp);
        if (listener != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnItemClick(AlertChooser.this);
                }
            });
        }
        return tv;
    }

    /**
     * One pixel high, not one dp, so the line stays a hairline at any screen density.
     */
    private View divider() {
        View line = new View(getContext());
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }
}
