/*
 * Fills one order row from an order item, turning the item's type, status code, timestamp and
 * amounts into display text. The click handler is set again on every bind and captures that bind's
 * item, so a recycled row always opens the order it currently shows. The hosting Activity is kept
 * to start the dispatch screen.
 */
package com.dravora.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.activity.EzzyGoDiaoDuActivity;
import com.dravora.entity.TripEzzyGoEntity;
import com.dravora.util.DateUtil;

import java.util.List;

/**
 * Lists EZZY GO orders: service, state, date, order code, flight or address, and the fee. A tap
 * opens the order's dispatch screen.
 */
public class TripEzzyGoAdapter extends RecyclerView.Adapter<TripEzzyGoAdapter.ViewHolder> {
    private List<TripEzzyGoEntity.DataItem.OrderInfoItem> list;
    /**
     * Kept for starting the dispatch Activity from a row tap.
     */
    private Activity tripActivity;

    /**
     * Keeps the caller's list, which the caller refills before notifying.
     */
    public TripEzzyGoAdapter(List<TripEzzyGoEntity.DataItem.OrderInfoItem> list, Activity tripActivity) {
        this.list = list;
        this.tripActivity = tripActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_trip_go_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TripEzzyGoEntity.DataItem.OrderInfoItem item = list.get(position);
        // The same service names as the dispatch screen: MEET, PICK, and the early delivery.
        boolean flight = "MEET".equals(item.type) || "PICK".equals(item.type);
        // Any type other than MEET or PICK, including null, shows the third label.
        holder.serviceTv.setText("MEET".equals(item.type) ? "接机" : "PICK".equals(item.type) ? "送机" : "早送车");
        holder.statusTv.setText(getStatusText(item.status));
        // A createDate of 0 leaves the date blank; otherwise its decimal string goes to
        // DateUtil.tripFormatTimes.
        holder.dateTv.setText(item.createDate == 0 ? "" : DateUtil.tripFormatTimes(String.valueOf(item.createDate)));
        // An empty or null code still shows the prefix, with nothing after it.
        holder.codeTv.setText(String.format("订单: %s", TextUtils.isEmpty(item.code) ? "" : item.code));
        holder.placeTv.setText(flight ? String.format("航班: %s", item.flightNo) : String.format("地点: %s", item.position));
        holder.feeTv.setText(String.format("%s 元", item.actAmount));
        // A new listener is set on each bind, replacing the one from the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(tripActivity, EzzyGoDiaoDuActivity.class);
                // The dispatch screen receives the order's pvId under the key "id".
                intent.putExtra("id", item.pvId);
                tripActivity.startActivity(intent);
            }
        });
    }

    /**
     * 01006001 to 01006004 are the steps of the dispatch screen; any other state is a closed
     * (cancelled) order.
     */
    private static String getStatusText(String status) {
        if ("01006001".equals(status)) return "待支付";
        if ("01006002".equals(status)) return "已支付";
        if ("01006003".equals(status)) return "调度中";
        if ("01006004".equals(status)) return "已送达";
        // A null status also falls through to this label.
        return "已取消";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static, since it needs nothing from the adapter; all six views are looked up once per
     * holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceTv, statusTv, dateTv, codeTv, placeTv, feeTv;

        ViewHolder(View v) {
            super(v);
            serviceTv = (TextView) v.findViewById(R.id.tv1);
            statusTv = (TextView) v.findViewById(R.id.tv2);
            dateTv = (TextView) v.findViewById(R.id.tv3);
            codeTv = (TextView) v.findViewById(R.id.tv4);
            placeTv = (TextView) v.findViewById(R.id.tv5);
            feeTv = (TextView) v.findViewById(R.id.tv6);
        }
    }
}
