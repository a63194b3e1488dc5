/*
 * Binds DetailsBean entries into a RecyclerView as rows that show typeName, a signed amount and
 * the trading time. The constructor resolves two colours from the given Context and does not keep
 * the Context. onBindViewHolder then picks between those colours by the entry's symbol. Clicks
 * report the index stored at bind time to an optional listener.
 */
package com.dravora.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.AccountZhangDanEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.StringUtil;

import java.util.List;

public class AccountZhangDanAdapter extends RecyclerView.Adapter {
    private static final String TAG = AccountZhangDanAdapter.class.getSimpleName();
    private OnRecyclerViewListener onRecyclerViewListener;
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }
    private List<AccountZhangDanEntity.DataBean.DetailsBean> list;
    /**
     * Colour ints are cached here, so binding needs no Context.
     */
    private int whiteColor;
    private int redColor;
    public AccountZhangDanAdapter(List<AccountZhangDanEntity.DataBean.DetailsBean> list, Context mContext) {
        this.list=list;
        this.whiteColor= ContextCompat.getColor(mContext, R.color.white);
        this.redColor=ContextCompat.getColor(mContext, R.color.app_red);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_account_zhangdan_list_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new PersonViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        holder.position = position;
        AccountZhangDanEntity.DataBean.DetailsBean entity = list.get(position);
        // typeName is passed through StringUtil.getNotNullStr before it is displayed.
        holder.typeTv.setText(StringUtil.getNotNullStr(entity.typeName));
        // The text is the symbol, one space, then the amount formatted by
        // StringUtil.getMoneySpaceStr; for symbol "+" it begins "+ ".
        holder.priceTv.setText(entity.symbol+" "+ StringUtil.getMoneySpaceStr(entity.amount));
        // Only an exact "+" gets redColor; "-", an empty string or null all get whiteColor.
        if("+".equals(entity.symbol)){
            holder.priceTv.setTextColor(redColor);
        }else{
            holder.priceTv.setTextColor(whiteColor);
        }
        // tradingTime goes to DateUtil.formatTimes as its decimal string with no zero check, so
        // every row shows whatever that call returns.
        holder.dateTv.setText(DateUtil.formatTimes(String.valueOf(entity.tradingTime)));
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up its four text views once by id and registers itself on recycler_item for both click
     * kinds.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView typeTv;
        public TextView priceTv;
        public TextView dateTv;
        public TextView balanceTv;
        public View rootView;
        public int position;
        public PersonViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.recycler_item);
            typeTv = (TextView) itemView.findViewById(R.id.tv1);
            priceTv= (TextView) itemView.findViewById(R.id.tv2);
            dateTv = (TextView) itemView.findViewById(R.id.tv3);
            balanceTv = (TextView) itemView.findViewById(R.id.tv4);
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
            // Without a listener this is false, so the long press is left unconsumed.
            return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }
}
