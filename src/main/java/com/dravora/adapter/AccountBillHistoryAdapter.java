/*
 * Binds a list of bill-history entries into a RecyclerView, one row per list element. Each row
 * shows the same shared title, plus the entry's amount, its date and a two-state status label.
 * onBindViewHolder copies the entry's data into the holder's four text views and records the row
 * index in the holder. The holder's click handlers pass that recorded index to the listener set
 * through setOnRecyclerViewListener, if one is set. The adapter keeps the caller's list reference,
 * so the list's contents at bind time decide what is shown.
 */
package com.dravora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.AccountBillHistoryEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.StringUtil;

import java.util.List;

public class AccountBillHistoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }
    /**
     * The same text goes into every row's title view; it does not vary per entry.
     */
    private String title;
    private List<AccountBillHistoryEntity.DataBean.ListBean> list;
    public AccountBillHistoryAdapter(Context context, List<AccountBillHistoryEntity.DataBean.ListBean> list, String title) {
        this.mContext = context;
        this.list = list;
        this.title=title;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent does not apply the layout root's own parameters. The
        // explicit MATCH_PARENT width and WRAP_CONTENT height set next make each row span the
        // list's width.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_account_bill_history_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new PersonViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        // The holder keeps the index it was last bound at, and the click handlers report this
        // stored value.
        holder.position = position;
        AccountBillHistoryEntity.DataBean.ListBean entity = list.get(position);
        holder.titleTv.setText(title);
        // An empty or null receiptAmount blanks the view, so a recycled row never keeps an earlier
        // entry's amount.
        if(!TextUtils.isEmpty(entity.receiptAmount)) {
            holder.amountTv.setText(StringUtil.getMoneyStr(entity.receiptAmount));
        }else{
            holder.amountTv.setText("");
        }
        // An applyDate of 0 counts as no date and shows blank; any other value goes to
        // DateUtil.tripFormatTimes as its decimal string.
        if(0!=entity.applyDate) {
            holder.dateTv.setText(DateUtil.tripFormatTimes(String.valueOf(entity.applyDate)));
        }else{
            holder.dateTv.setText("");
        }
        // Only status code "01013001" gives "待邮寄" in white. Every other value, null included,
        // gives "已邮寄" in R.color.white_50.
        if("01013001".equals(entity.statusX)){
            holder.statusTv.setText("待邮寄");
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.statusTv.setText("已邮寄");
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.white_50));
        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up its views by id once, at creation, and registers itself as both click and
     * long-click handler on the recycler_item view.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleTv;
        public TextView amountTv;
        public TextView dateTv;
        public TextView statusTv;
        public View rootView;
        public int position;
        public PersonViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.recycler_item);
            titleTv = (TextView) itemView.findViewById(R.id.tv1);
            amountTv = (TextView) itemView.findViewById(R.id.tv2);
            dateTv = (TextView) itemView.findViewById(R.id.tv3);
            statusTv = (TextView) itemView.findViewById(R.id.tv4);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }
        @Override
        public boolean onLongClick(View v) {
            // With no listener set this returns false, so the long press is not consumed;
            // otherwise the listener's answer decides.
            return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
        }
    }
    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }
}
