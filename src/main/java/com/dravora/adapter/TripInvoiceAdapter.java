/*
 * Shows trip invoice items as selectable rows, each with a start time, an order code, a money
 * amount and a check icon. getViewHolder inflates the shared row layout and onBindViewHolder_
 * fills a holder from the item at a position, using the context and data list inherited from
 * RecyclerViewAdapter. Selection lives in each item's isSelected flag: a tap flips it and sends a
 * local broadcast.
 */
package com.dravora.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.TripInvoiceEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.StringUtil;

import java.util.List;

public class TripInvoiceAdapter extends RecyclerViewAdapter<TripInvoiceEntity.DataItem.ListItem,TripInvoiceAdapter.ViewHolder> {
    public TripInvoiceAdapter(Context context, List<TripInvoiceEntity.DataItem.ListItem> data) {
        super(context, data);
    }

    @Override
    protected ViewHolder getViewHolder() {
        // Inflated with no parent, so no layout params from the list are applied to the row here.
        return new ViewHolder(View.inflate(context,R.layout.activity_trip_invoice_item,null));
    }

    @Override
    protected void onBindViewHolder_(ViewHolder viewHolder, int position) {
        // Listeners are set again on every bind because holders are reused, so each captured item
        // matches the row's current position.
        final TripInvoiceEntity.DataItem.ListItem item = data.get(position);
        viewHolder.timeTv.setText(DateUtil.formatTimes(item.startTime + ""));
        viewHolder.codeTv.setText("订单:"+item.code);
        viewHolder.amountTv.setText(StringUtil.getMoneyStr(item.amount));
        viewHolder.checkIv.setSelected(item.isSelected);
        // A tap on the clickable icon is handled here and does not also reach the row listener, so
        // one tap toggles once.
        viewHolder.checkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isSelected = !item.isSelected;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dravora.trip.invoice.change"));
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isSelected = !item.isSelected;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dravora.trip.invoice.change"));
            }
        });
    }
    /**
     * Looks up the four row views by id once per inflated row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView checkIv;
        TextView timeTv,codeTv,amountTv;

        public ViewHolder(View itemView) {
            super(itemView);
            checkIv = (ImageView) itemView.findViewById(R.id.iv);
            timeTv = (TextView) itemView.findViewById(R.id.tv1);
            codeTv = (TextView) itemView.findViewById(R.id.tv2);
            amountTv = (TextView) itemView.findViewById(R.id.tv3);
        }
    }
}
