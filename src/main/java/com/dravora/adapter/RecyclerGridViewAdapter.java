/*
 * Renders the caller's chip entries in a grid, colouring each chip's text and background from its
 * isSelected flag. Selection state lives in the entities, not in the adapter, so a rebind after
 * notify is what repaints it. Click and long-click events go to one optional listener with the
 * tapped view and the row index.
 */
package com.dravora.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.ViewAccountYaJingDialogEntity;

import java.util.List;

/**
 * Choice chips in a grid: each shows its content, marked when isSelected. The caller flips
 * isSelected on a click and calls notifyDataSetChanged.
 */
public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder> {

    /**
     * Used only to resolve the chip colour resources.
     */
    private Context mContext;
    private List<ViewAccountYaJingDialogEntity> list;
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnRecyclerViewItemListener listener;

    public RecyclerGridViewAdapter(Context context, List<ViewAccountYaJingDialogEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_yajing_reason_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViewAccountYaJingDialogEntity entity = list.get(position);
        holder.contentTv.setText(entity.content);
        // Text and background are both set on every bind, so a recycled chip never keeps the
        // colours of its previous entry.
        holder.contentTv.setTextColor(ContextCompat.getColor(mContext, entity.isSelected ? R.color.own_chip_selected_text : R.color.own_chip_text));
        holder.contentTv.setBackgroundColor(ContextCompat.getColor(mContext, entity.isSelected ? R.color.own_chip_selected_bg : R.color.own_chip_bg));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnRecyclerViewItemListener {
        void onItemClickListener(View view, int position);

        void onItemLongClickListener(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The single text view that is both the label and the coloured chip.
         */
        TextView contentTv;

        ViewHolder(View v) {
            super(v);
            contentTv = (TextView) v.findViewById(R.id.tv1);
            // Handlers are set once per holder and read the listener field at event time, so a
            // listener set later still receives clicks.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can be NO_POSITION (-1) during pending adapter
                        // changes.
                        listener.onItemClickListener(v, getAdapterPosition());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClickListener(v, getAdapterPosition());
                    }
                    // Always returns true, even with no listener, so a long press is always
                    // consumed and never also yields a normal click.
                    return true;
                }
            });
        }
    }
}
