/*
 * Binds a list of trip orders, and each row is drawn from its item's orderInfo. Date, code,
 * mileage and duration are set for every row. The order's status string then picks the labels,
 * colours and visible parts, and what a tap on the bottom area or the parking fee text or a long
 * press does. A tap on the bottom area opens MainActivity with a "type" extra and finishes the
 * host, or opens EzzyNowPayActivity with the order id, while the parking fee text opens
 * AccountParkingFeeActivity. Row taps, and long presses on completed and cancelled rows, go to the
 * OnItemClickListener with the row position.
 */
package com.dravora.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.activity.AccountParkingFeeActivity;
import com.dravora.activity.EzzyNowPayActivity;
import com.dravora.activity.MainActivity;
import com.dravora.entity.TripEzzyNowEntity;
import com.dravora.util.DateUtil;

import java.util.List;

public class TripEzzyNowAdapter extends RecyclerView.Adapter<TripEzzyNowAdapter.ViewHolder> {
    /**
     * Used by reference and may be null, in which case the adapter reports no rows.
     */
    List<TripEzzyNowEntity.DataItem.OrdersItem> list;
    /**
     * Starts the next activity, and for booked and in-progress rows is finished after doing so.
     */
    Activity tripActivity;
    OnItemClickListener onItemClickListener;

    public TripEzzyNowAdapter(List<TripEzzyNowEntity.DataItem.OrdersItem> list, Activity tripActivity) {
        this.list = list;
        this.tripActivity = tripActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the item's XML root layout params are not applied, so the layout
        // manager supplies defaults.
        View view = View.inflate(parent.getContext(), R.layout.activity_trip_now_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only orderInfo is read from each order, and a null orderInfo throws when its fields are
        // read below.
        final TripEzzyNowEntity.DataItem.OrdersItem.OrderInfoItem dataItem = list.get(position).orderInfo;
        // The click listener is replaced on every bind and reports the position given to that
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        // appointDate and duration reach DateUtil as strings through String.valueOf.
        holder.dateTv.setText(DateUtil.tripFormatTimes(String.valueOf(dataItem.appointDate)));
        // %s prints a null code or mileage as "null".
        holder.codeTv.setText(String.format("订单: %s", dataItem.code));
        holder.mileageTv.setText(String.format("%s 公里", dataItem.mileage));
        holder.durationTv.setText(DateUtil.tripInfoFormatTimes(String.valueOf(dataItem.duration)));

        // Every case sets the layout4, parkingFeeTv and long-click listeners, either to a handler or
        // to null, since a recycled holder otherwise keeps the previous row's listeners. A status not
        // listed here changes only dateTv, codeTv, mileageTv and durationTv, and the rest stay as
        // last bound.
        switch (dataItem.status) {
            // Booked rows read no positions: start and end get fixed text, and the start is shown
            // in red.
            case "01003001":
                //已预订       查看车辆位置
                holder.statusTv.setText("已预订");
                holder.statusTv.setBackgroundResource(R.drawable.trip_item_status_04);

                holder.startTv.setText("未开始行程");
                holder.endTv.setText("---");

                holder.startTv.setTextColor(Color.RED);
                holder.endTv.setTextColor(Color.BLACK);

                holder.bottomTv.setText("查看车辆位置");
                holder.bottomTv.setTextColor(Color.RED);
                // INVISIBLE keeps parkingFeeTv's space, so the row's layout does not shift.
                holder.parkingFeeTv.setVisibility(View.INVISIBLE);

                // layout3 is INVISIBLE here but GONE for in-progress and cancelled rows, so only
                // this status keeps its space.
                holder.layout3.setVisibility(View.INVISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layout4.setBackgroundResource(R.drawable.trip_bottom_white_bg);
                // Opens MainActivity with type 0 and finishes the host activity, which removes it
                // from the back stack.
                holder.layout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(tripActivity, MainActivity.class);
                        mainIntent.putExtra("type", 0);
                        tripActivity.startActivity(mainIntent);
                        tripActivity.finish();
                    }
                });
                holder.parkingFeeTv.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                break;
            // Shaped like the booked case, but startPosition is shown, layout3 collapses with GONE
            // and MainActivity gets type 1.
            case "01003002":
                //进行中       查看当前费用
                holder.statusTv.setText("进行中");
                holder.statusTv.setBackgroundResource(R.drawable.trip_item_status_05);
                holder.startTv.setTextColor(Color.BLACK);
                holder.startTv.setText(dataItem.startPosition);
                holder.endTv.setText("-");
                holder.endTv.setTextColor(Color.BLACK);
                holder.bottomTv.setText("查看当前费用");
                holder.bottomTv.setTextColor(Color.RED);
                holder.parkingFeeTv.setVisibility(View.INVISIBLE);
                holder.layout3.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layout4.setBackgroundResource(R.drawable.trip_bottom_white_bg);
                holder.layout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(tripActivity, MainActivity.class);
                        mainIntent.putExtra("type", 1);
                        tripActivity.startActivity(mainIntent);
                        tripActivity.finish();
                    }
                });
                holder.parkingFeeTv.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                break;
            // The only status that shows the parking fee text. Its bottom area shows the amount in
            // black and does nothing when tapped.
            case "01003003":
                //已完成
                holder.statusTv.setText("已完成");
                holder.statusTv.setBackgroundResource(R.drawable.trip_item_status_01);
                holder.startTv.setTextColor(Color.BLACK);
                holder.startTv.setText(dataItem.startPosition);
                holder.endTv.setText(dataItem.endPostion);
                holder.endTv.setTextColor(Color.BLACK);
                // Replaces the mileage text set above with the same result, mileage followed by "
                // 公里", built by concatenation.
                holder.mileageTv.setText(dataItem.mileage + " 公里");
                holder.bottomTv.setText(dataItem.actualAmount + " 元");
                holder.bottomTv.setTextColor(Color.BLACK);
                holder.parkingFeeTv.setVisibility(View.VISIBLE);
                holder.layout3.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layout4.setBackgroundResource(R.drawable.trip_bottom_white_bg);
                holder.layout4.setOnClickListener(null);
                // Only completed rows show parkingFeeTv, which opens AccountParkingFeeActivity for
                // this order's id.
                holder.parkingFeeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(tripActivity, AccountParkingFeeActivity.class);
                        mainIntent.putExtra("orderId", dataItem.id);
                        tripActivity.startActivity(mainIntent);
                    }
                });
                // Always returns true, so the long press is consumed even when no listener is set.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemLongClick(position);
                        }
                        return true;
                    }
                });
                break;
            // Unpaid rows turn the bottom area into a red button with white text and hide the
            // divider line. A tap opens EzzyNowPayActivity for this order without finishing the
            // host.
            case "01003004":
                //未支付       支付
                holder.statusTv.setText("未支付");
                holder.statusTv.setBackgroundResource(R.drawable.trip_item_status_03);
                holder.startTv.setTextColor(Color.BLACK);
                holder.startTv.setText(dataItem.startPosition);
                holder.endTv.setText(dataItem.endPostion);
                holder.endTv.setTextColor(Color.BLACK);
                holder.bottomTv.setText("支付 " + dataItem.actualAmount + " 元");
                holder.bottomTv.setTextColor(Color.WHITE);
                holder.parkingFeeTv.setVisibility(View.INVISIBLE);
                holder.layout3.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.INVISIBLE);
                holder.layout4.setBackgroundResource(R.drawable.trip_bottom_red_bg);
                holder.layout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mainIntent = new Intent(tripActivity, EzzyNowPayActivity.class);
                        mainIntent.putExtra("orderId", dataItem.id);
                        tripActivity.startActivity(mainIntent);
                    }
                });
                holder.parkingFeeTv.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                break;
            // Two status codes share one cancelled layout, and the bottom area shows the amount
            // but does nothing when tapped.
            case "01003005":
            case "01003006":
                //已取消
                holder.statusTv.setText("已取消");
                holder.statusTv.setBackgroundResource(R.drawable.trip_item_status_02);
                holder.startTv.setTextColor(Color.BLACK);
                holder.startTv.setText("未开始行程");
                holder.endTv.setText("-");
                holder.endTv.setTextColor(Color.BLACK);
                holder.bottomTv.setText(dataItem.actualAmount + " 元");
                holder.bottomTv.setTextColor(Color.BLACK);
                holder.parkingFeeTv.setVisibility(View.INVISIBLE);
                holder.layout3.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layout4.setBackgroundResource(R.drawable.trip_bottom_white_bg);
                holder.layout4.setOnClickListener(null);
                holder.parkingFeeTv.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemLongClick(position);
                        }
                        return true;
                    }
                });
                break;
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (list != null ? list.size() : 0);
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    /**
     * onItemClick fires from a tap on any row. onItemLongClick fires only from completed and
     * cancelled rows, because the other statuses clear the long-click listener.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * viewHolder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv, codeTv, statusTv, startTv, endTv, mileageTv, durationTv, bottomTv, parkingFeeTv;
        View line;
        LinearLayout layout3;
        RelativeLayout layout4;

        /**
         * The fields map to tv1 through tv9 in order, then line1, layout3 and layout4 of
         * activity_trip_now_item.
         */
        ViewHolder(View v) {
            super(v);
            dateTv = (TextView) v.findViewById(R.id.tv1);
            codeTv = (TextView) v.findViewById(R.id.tv2);
            statusTv = (TextView) v.findViewById(R.id.tv3);
            startTv = (TextView) v.findViewById(R.id.tv4);
            endTv = (TextView) v.findViewById(R.id.tv5);
            mileageTv = (TextView) v.findViewById(R.id.tv6);
            durationTv = (TextView) v.findViewById(R.id.tv7);
            bottomTv = (TextView) v.findViewById(R.id.tv8);
            parkingFeeTv = (TextView) v.findViewById(R.id.tv9);
            line = v.findViewById(R.id.line1);
            layout3 = (LinearLayout) v.findViewById(R.id.layout3);
            layout4 = (RelativeLayout) v.findViewById(R.id.layout4);
        }
    }
}
