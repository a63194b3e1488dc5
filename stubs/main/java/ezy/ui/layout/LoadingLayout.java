package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for czy1121's LoadingLayout (ezy.ui.layout.LoadingLayout), which no registry serves:
 * a FrameLayout whose own children (from the layout file) are the content, with a loading, an
 * empty (image and text) and an error (text and retry button) view built in code. Exactly one
 * of the four shows; it starts at loading.
 */
public class LoadingLayout extends FrameLayout {

    private final LinearLayout loadingView;
    final LinearLayout emptyView;
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final LinearLayout errorView;
    private final TextView errorText;
    private final Button retryButton;
    /** The state view showing, or null while the content shows. */
    private View shown;

    public LoadingLayout(Context context, AttributeSet attrs) {
        // These attributes reach only FrameLayout; the library's own LoadingLayout attributes for
        // the state texts and images are not read here, so those can be changed only through the
        // setters.
        super(context, attrs);
        loadingView = column(context);
        loadingView.addView(new ProgressBar(context));
        loadingView.addView(text(context, "加载中..."));

        emptyView = column(context);
        emptyImage = new ImageView(context);
        emptyImage.setVisibility(GONE);
        emptyView.addView(emptyImage);
        emptyText = text(context, "暂无数据");
        emptyView.addView(emptyText);

        errorView = column(context);
        errorText = text(context, "加载失败");
        errorView.addView(errorText);
        retryButton = new Button(context);
        retryButton.setText("重新加载");
        errorView.addView(retryButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        show(loadingView);
    }

    private static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return column;
    }

    static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFF999999);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(shown);
    }

    private void show(View view) {
        shown = view;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == emptyView || child == errorView;
            child.setVisibility(child == view || (view == null && !isState) ? VISIBLE : GONE);
        }
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setEmptyImage(int resId) {
        emptyImage.setImageResource(resId);
        emptyImage.setVisibility(VISIBLE);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setRetryText(String text) {
        retryButton.setText(text);
    }

    /**
     * Called when the error view's retry button is pressed.
     */
    public void setRetryListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
