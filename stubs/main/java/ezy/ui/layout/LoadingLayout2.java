package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the app's own variant of czy1121's LoadingLayout (ezy.ui.layout.LoadingLayout2):
 * the same, plus two links under the empty view's text (setEmptyTv2Info), hidden until set.
 */
public class LoadingLayout2 extends LoadingLayout {

    private final LinearLayout links;
    private final TextView link1;
    private final TextView link2;

    public LoadingLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        links = new LinearLayout(context);
        links.setGravity(Gravity.CENTER);
        links.setVisibility(GONE);
        link1 = text(context, "");
        link2 = text(context, "");
        link1.setTextColor(0xFF2F88FF);
        link2.setTextColor(0xFF2F88FF);
        links.addView(link1);
        links.addView(link2);
        emptyView.addView(links);
    }

    public void setEmptyTv2Info(String text1, OnClickListener listener1, String text2, OnClickListener listener2) {
        link1.setText(text1);
        link1.setOnClickListener(listener1);
        link2.setText(text2);
        link2.setOnClickListener(listener2);
        links.setVisibility(VISIBLE);
    }
}
