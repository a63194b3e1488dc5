/*
 * Binds PeccancyListBean entries into a RecyclerView, one row per list element. Each row shows the
 * entry's cause, a status label coloured by status code, and a line joining the formatted
 * produceDate with place. Rows come from one layout and are filled in onBindViewHolder, which also
 * stores the row index in the holder. The holder reports that index to the optional listener on
 * click and long click.
 */
package com.dravora.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.AccountWeiZhangInfoEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.LogUtil;

import java.util.List;

public class AccountWeiZhangAdapter extends RecyclerView.Adapter {
    private static final String TAG =AccountWeiZhangAdapter.class.getSimpleName();
    private Context mContext;
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }
    private List<AccountWeiZhangInfoEntity.DataBean.PeccancyListBean> list;

    public AccountWeiZhangAdapter(Context context, List<AccountWeiZhangInfoEntity.DataBean.PeccancyListBean> list) {
        this.mContext = context;
        this.list=list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_account_weizhang_list_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new PersonViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only one row layout and holder type is ever created, so every holder reaching here is a
        // PersonViewHolder.
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        holder.position = position;
        AccountWeiZhangInfoEntity.DataBean.PeccancyListBean entity = list.get(position);
        holder.typeTv.setText(entity.cause);
        // Logs each entry's statusX through LogUtil.e on every bind.
        LogUtil.e("entity.status ---->"+entity.statusX);
        // Three status codes are mapped. "01012001" gives "待处理" in app_red, and "01012002" gives
        // "处理中" in white, both with white cause text. "01012003" gives "已处理" with both status and
        // cause in white_50. Any other code sets neither the text nor the colours.
        if("01012001".equals(entity.statusX)){
            holder.stateTv.setText("待处理");
            holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.app_red));
            holder.typeTv.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if("01012002".equals(entity.statusX)){
            holder.stateTv.setText("处理中");
            holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.typeTv.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if("01012003".equals(entity.statusX)) {
            holder.stateTv.setText("已处理");
            holder.stateTv.setTextColor(mContext.getResources().getColor(R.color.white_50));
            holder.typeTv.setTextColor(mContext.getResources().getColor(R.color.white_50));
        }
        // time stays empty when produceDate is 0, so the row then reads "·" followed by place. By
        // Java string concatenation, a null place is appended as "null".
        String time="";
        if(0!=entity.produceDate) {
             time = DateUtil.formatTimes(String.valueOf(entity.produceDate));
        }
        holder.dateTv.setText(time+"·"+entity.place);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the three text views by id and registers itself for clicks and long clicks on
     * recycler_item.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView typeTv;
        public TextView stateTv;
        public TextView dateTv;
        public View rootView;
        /**
         * The index of the last bind, passed to the listener as is.
         */
        public int position;
        public PersonViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.recycler_item);
            typeTv = (TextView) itemView.findViewById(R.id.tv1);
            stateTv = (TextView) itemView.findViewById(R.id.tv2);
            dateTv = (TextView) itemView.findViewById(R.id.tv3);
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
            // Returns false when no listener is set, so the long press is not consumed.
            return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }
}
