package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView 3.x's com.bigkoo.pickerview.TimePickerView, which no registry
 * serves: a dialog at the bottom of the screen with the platform's DatePicker and 24-hour
 * TimePicker (built in code) and the buttons 取消 and 确定. 确定 hands the date and time shown, to
 * the minute, to the OnTimeSelectListener with the 确定 button as its view, then closes.
 */
public class TimePickerView {

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    private TimePickerView(Builder builder) {
        Context context = builder.context;
        final OnTimeSelectListener listener = builder.listener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        final Button submit = new Button(context);
        submit.setText("确定");
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, weight);
        buttons.addView(submit, new LinearLayout.LayoutParams(weight));
        root.addView(buttons);

        datePicker = new DatePicker(context);
        root.addView(datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        root.addView(timePicker);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTimeSelect(getDate(), submit);
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setDate(Calendar.getInstance());
    }

    @SuppressWarnings("deprecation")
    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return calendar.getTime();
    }

    /**
     * Sets the date and time the pickers show.
     */
    @SuppressWarnings("deprecation")
    public void setDate(Calendar date) {
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
    }

    public void show() {
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
