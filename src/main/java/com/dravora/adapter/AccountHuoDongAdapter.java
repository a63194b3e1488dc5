/*
 * Binds each campaign entry of the caller's list into a banner image and two text rows, loading
 * the banner through Glide. Row click handlers are attached once, when a holder is made, and
 * forward the row's index to the single registered listener. The adapter only reads the list, so
 * whoever owns it must call a notify method after changing it.
 */
package com.dravora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravora.R;
import com.dravora.entity.AccountHuoDongEntity;

import java.util.List;

/**
 * Lists campaigns: banner, title and description. Clicks on a row are reported by index through
 * OnRecyclerViewListener.
 */
public class AccountHuoDongAdapter extends RecyclerView.Adapter<AccountHuoDongAdapter.ViewHolder> {

    /**
     * Used only as the Glide lifecycle scope for banner loads.
     */
    private Context mContext;
    private List<AccountHuoDongEntity.DataBean.ListBean> list;
    private OnRecyclerViewListener onRecyclerViewListener;

    /**
     * Keeps the caller's list, which the caller refills in place.
     */
    public AccountHuoDongAdapter(Context context, List<AccountHuoDongEntity.DataBean.ListBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Only one listener is held; a new one replaces the old. With none set, a click does nothing.
     */
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_huodong_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the caller's list at the bound index, so the list must not shrink without a notify
        // call.
        AccountHuoDongEntity.DataBean.ListBean entity = list.get(position);
        holder.titleTv.setText(entity.title);
        holder.descriptionTv.setText(entity.description);
        // The list banner is imgUrl2; imgUrl1 (the share picture) stands in when it is missing.
        String banner = TextUtils.isEmpty(entity.imgUrl2) ? entity.imgUrl1 : entity.imgUrl2;
        // A reused holder gets a new request into the same ImageView, which replaces any load
        // still running for its previous row.
        Glide.with(mContext).load(banner).centerCrop().into(holder.bannerIv);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the caller's list.
        return list.size();
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        /**
         * Returning true consumes the long press, so no normal click follows on release.
         */
        boolean onItemLongClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerIv;
        TextView titleTv;
        TextView descriptionTv;

        /**
         * Runs once per created holder, not per bind, so the listener field is read when the click
         * happens rather than captured here.
         */
        ViewHolder(View v) {
            super(v);
            bannerIv = (ImageView) v.findViewById(R.id.huodong_iv);
            titleTv = (TextView) v.findViewById(R.id.tv1);
            descriptionTv = (TextView) v.findViewById(R.id.tv2);
            // The index is read at click time, so it is the row's current place in the list.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerViewListener != null) {
                        // getAdapterPosition can be NO_POSITION (-1) while the adapter has pending
                        // changes, and the listener then receives -1.
                        onRecyclerViewListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Gives false when no listener is set, so the press is not consumed and the
                    // view still delivers a normal click.
                    return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(getAdapterPosition());
                }
            });
        }
    }
}
