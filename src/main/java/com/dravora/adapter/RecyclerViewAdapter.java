/*
 * Base adapter for lists of T. Subclasses supply holders through getViewHolder and bind rows
 * through onBindViewHolder_, while this class owns the data list, the row click wiring and bulk
 * updates. Clicks go to the OnRecyclerViewItemClickListener along with the parent view, the whole
 * list and the row position.
 */
package com.dravora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public LayoutInflater mInflater;
    public Context context;
    /**
     * Starts as an empty list so that a null constructor argument still leaves a usable list. A
     * non-null list passed in is used as the same object.
     */
    public List<T> data = new ArrayList<T>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private boolean isItemClick = true;
    private ViewGroup parent;

    public RecyclerViewAdapter(Context context, List<T> data) {
        this.context = context;
        if (data != null) {
            this.data = data;
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // getViewHolder gets no parent and no view type, so subclasses build holders from
        // mInflater or context, and one kind of holder serves every row.
        VH vh = getViewHolder();
        // The most recent parent is kept and later passed to the click listener as its view
        // argument.
        this.parent = parent;
        return vh;
    }

    protected abstract VH getViewHolder();

    public void setItemClickable(boolean isClick) {
        this.isItemClick = isClick;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Turning clicks off only makes the item view unclickable. A listener set on this holder
        // in an earlier bind stays attached but does not fire while the view is unclickable.
        if (isItemClick) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after binding still receives
                    // clicks.
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(parent, data, position);
                }
            });
        } else {
            holder.itemView.setClickable(false);
        }
        onBindViewHolder_(holder, position);
    }

    protected abstract void onBindViewHolder_(VH holder, int position);

    /**
     * Empties the list without any notify call, so the rows on screen change only after a later
     * notify, such as the one in append.
     */
    public void clear() {
        if (data != null)
            data.clear();
    }

    public void append(List<T> list) {
        if (data != null)
            data.addAll(list);
        notifyDataSetChanged();
    }

    protected boolean isEnabled(int viewType) {
        return true;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces the contents in place, keeping the same list object, and then redraws every row.
     */
    public void appendAll(List<T> list) {
        if (data != null) {
            data.clear();
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener<T> {
        void onItemClick(View view, List<T> data, int position);
    }
}
