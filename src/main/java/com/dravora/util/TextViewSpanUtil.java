/*
 * Shows a string in a TextView with the characters from start up to, but not including, end in
 * red; null, empty or "null" content leaves the view as it was.
 */
package com.dravora.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

// TextView显示颜色
public class TextViewSpanUtil {

    public static void setTextSpan(TextView view,String contentStr,int start,int end){
        if (!StringUtil.isEmpty(contentStr)) {
            view.setText(contentStr);
            SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // setSpan throws IndexOutOfBoundsException when the range lies outside the text or end
            // is before start.
            builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(builder);
        }
    }
}
