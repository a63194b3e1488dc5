package me.iwf.photopicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPickUtils;

/**
 * Stand-in for the PhotoPicker fork's me.iwf.photopicker.widget.MultiPickResultView: a grid of
 * photo tiles (4 a row, built in code). With ACTION_SELECT it ends with a "+" tile that picks
 * more through PhotoPickUtils, up to the three photos the app's screens take, and each photo
 * has a × that removes it; ACTION_ONLY_SHOW only shows them. The host activity hands its
 * results to onActivityResult.
 */
public class MultiPickResultView extends FrameLayout {

    private static final int ACTION_SELECT = 1;
    private static final int ACTION_ONLY_SHOW = 2;
    private static final int MAX_COUNT = 3;
    private static final int REQUEST_CODE = 233;

    private final ArrayList<String> photos = new ArrayList<>();
    private final RecyclerView.Adapter<TileHolder> adapter;
    private Activity activity;
    private int action = ACTION_ONLY_SHOW;

    public MultiPickResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new RecyclerView.Adapter<TileHolder>() {
            @Override
            public int getItemCount() {
                return photos.size() + (canAdd() ? 1 : 0);
            }

            @Override
            public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new TileHolder(parent.getContext());
            }

            @Override
            public void onBindViewHolder(final TileHolder holder, int position) {
                boolean isAdd = position == photos.size();
                holder.add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
                holder.image.setVisibility(isAdd ? View.GONE : View.VISIBLE);
                holder.delete.setVisibility(!isAdd && action == ACTION_SELECT ? View.VISIBLE : View.GONE);
                if (!isAdd) PhotoPickUtils.getImageLoader().loadImage(holder.image, photos.get(position));
            }
        };
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * photos (may be null) are the ones shown first.
     */
    public void init(Activity activity, int action, ArrayList<String> photos) {
        this.activity = activity;
        this.action = action;
        this.photos.clear();
        if (photos != null) this.photos.addAll(photos);
        adapter.notifyDataSetChanged();
    }

    public List<String> getPhotos() {
        return new ArrayList<>(photos);
    }

    /**
     * Adds the photos picked from the "+" tile; other results are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return;
        ArrayList<String> picked = data.getStringArrayListExtra(PhotoPickUtils.KEY_SELECTED_PHOTOS);
        if (picked == null) return;
        for (String path : picked) {
            if (photos.size() < MAX_COUNT && path != null && !photos.contains(path)) photos.add(path);
        }
        adapter.notifyDataSetChanged();
    }

    private boolean canAdd() {
        return action == ACTION_SELECT && photos.size() < MAX_COUNT;
    }

    private class TileHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;
        final TextView delete;

        TileHolder(Context context) {
            super(new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            });
            float density = context.getResources().getDisplayMetrics().density;
            int margin = (int) (4 * density);
            FrameLayout tile = (FrameLayout) itemView;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            tile.setLayoutParams(params);

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            add = new TextView(context);
            add.setText("+");
            add.setTextSize(32);
            add.setTextColor(0xFF999999);
            add.setGravity(Gravity.CENTER);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, 0xFFCCCCCC);
            add.setBackground(border);
            tile.addView(add, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity == null || !canAdd()) return;
                    PhotoPickUtils.startPick()
                            .setPhotoCount(MAX_COUNT - photos.size())
                            .setShowCamera(true)
                            .start(activity, REQUEST_CODE);
                }
            });

            delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(0xFFFFFFFF);
            delete.setBackgroundColor(0x99000000);
            delete.setGravity(Gravity.CENTER);
            int size = (int) (20 * density);
            tile.addView(delete, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= photos.size()) return;
                    photos.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
