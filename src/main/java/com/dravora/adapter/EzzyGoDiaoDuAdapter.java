/*
 * Renders a fixed four-row timeline for one order held in an EzzyGoDiaoDuEntity.DataItem, one row
 * for each step. The steps are order placement, payment, vehicle dispatch and delivery. The
 * constructor turns provideVehicleOrder.type into a label kept in mType, and onBindViewHolder
 * joins that label into titles and fee lines. For each row, provideVehicleOrder.status decides the
 * text, whether tv2 and tv3 show, and which marker is drawn. The connecting line is fixed per row
 * through getItemViewType and is set once, when the holder is built.
 */
package com.dravora.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.activity.EzzyGoDiaoDuActivity;
import com.dravora.entity.EzzyGoDiaoDuEntity;
import com.dravora.util.VectorDrawableUtils;
import com.dravora.view.timelineview.TimelineView;

public class EzzyGoDiaoDuAdapter extends RecyclerView.Adapter<EzzyGoDiaoDuAdapter.LineViewHolder> {
    /**
     * The single order that every row reads from; no method replaces it after construction.
     */
    private EzzyGoDiaoDuEntity.DataItem data;
    private EzzyGoDiaoDuActivity mActivity;
    private String mType;

    public EzzyGoDiaoDuAdapter(EzzyGoDiaoDuEntity.DataItem data, EzzyGoDiaoDuActivity ezzyGoDiaoDuActivity) {
        this.data = data;
        mActivity = ezzyGoDiaoDuActivity;
        // "MEET" and "PICK" each get their own label, and any other type, null included, falls to
        // the third label. A null provideVehicleOrder throws here.
        if ("MEET".equals(data.provideVehicleOrder.type)) {
            mType = "接机";
        } else if ("PICK".equals(data.provideVehicleOrder.type)) {
            mType = "送机";
        } else {
            mType = "早送车";
        }
    }


    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_* attributes on the item's root element are not applied, so
        // the layout manager gives the item default layout params.
        View view = View.inflate(parent.getContext(), R.layout.activity_ezzygo_diaodu_item, null);
        // viewType comes from getItemViewType, so each holder's line shape is fixed for the kind
        // of row it was made for.
        return new LineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position) {
        // The title's own colour, as the layout gives it; rows 2 and 3 grey it where they wait.
        holder.tv1.setTextColor(ContextCompat.getColor(mActivity, R.color.text_dark));
        // The position alone picks the step, and it always runs from 0 to 3 because getItemCount
        // returns 4.
        switch (position) {
            case 0://下单
                holder.tv1.setText(mType + "订单");
                holder.tv2.setVisibility(View.GONE);
                holder.tv3.setText("下单时间:" + data.provideVehicleOrder.createDate);
                holder.tv3.setVisibility(View.VISIBLE);
                holder.tm1.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.ic_marker), ContextCompat.getColor(mActivity, R.color.red));
                break;
            case 1://等待支付/支付成功
                // Status 01006001 shows the waiting title, while 01006002 and every other status
                // show the paid title with the same fee text. The branches differ only in the
                // marker: the inactive vector for 01006001 and 01006002, and the red ic_marker
                // otherwise. A null status throws here, as it does in rows 2 and 3.
                if (data.provideVehicleOrder.status.equals("01006001")) {
                    holder.tv1.setText("等待支付");
                    holder.tv2.setVisibility(View.GONE);
                    holder.tv3.setText(mType + "费用: " + data.provideVehicleOrder.actAmount + " 元");
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tm1.setMarker(VectorDrawableUtils.getDrawable(mActivity, R.drawable.ic_marker_inactive, android.R.color.holo_red_dark));
                } else if (data.provideVehicleOrder.status.equals("01006002")) {
                    holder.tv1.setText("支付成功");
                    holder.tv2.setVisibility(View.GONE);
                    holder.tv3.setText("成功支付" + mType + "费用: " + data.provideVehicleOrder.actAmount + " 元");
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tm1.setMarker(VectorDrawableUtils.getDrawable(mActivity, R.drawable.ic_marker_inactive, android.R.color.holo_red_dark));
                } else {
                    holder.tv1.setText("支付成功");
                    holder.tv2.setVisibility(View.GONE);
                    holder.tv3.setText("成功支付" + mType + "费用: " + data.provideVehicleOrder.actAmount + " 元");
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tm1.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.ic_marker), ContextCompat.getColor(mActivity, R.color.red));
                }
                break;
            case 2://车辆调度
                // Statuses 01006004 and 01006003 both show the brand and plate from vehicleData
                // and differ only in the marker. Any other status greys the title and hides both
                // detail lines, so vehicleData is read only for those two statuses.
                if (data.provideVehicleOrder.status.equals("01006004")) {
                    holder.tv1.setText("车辆调度");
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText("车型:" + data.vehicleData.brand);
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText("车牌号:" + data.vehicleData.vehicleNo);
                    holder.tm1.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.ic_marker), ContextCompat.getColor(mActivity, R.color.red));

                } else if (data.provideVehicleOrder.status.equals("01006003")) {
                    holder.tv1.setText("车辆调度");
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText("车型:" + data.vehicleData.brand);
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tv3.setText("车牌号:" + data.vehicleData.vehicleNo);
                    holder.tm1.setMarker(VectorDrawableUtils.getDrawable(mActivity, R.drawable.ic_marker_inactive, android.R.color.holo_red_dark));

                } else {
                    // Both tv2 and tv3 are set GONE so that a recycled holder does not keep a
                    // vehicle's details from another status.
                    holder.tv1.setText("车辆调度");
                    holder.tv1.setTextColor(Color.GRAY);
                    holder.tv2.setVisibility(View.GONE);
                    holder.tv3.setVisibility(View.GONE);
                    holder.tm1.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.ic_marker), ContextCompat.getColor(mActivity, R.color.red));
                }
                break;
            case 3://车辆送达
                // Only status 01006004 shows the parking position from actualPosition. Every other
                // status greys the title and hides tv2 and tv3.
                if (data.provideVehicleOrder.status.equals("01006004")) {
                    holder.tv1.setText("车辆送达");
                    holder.tv2.setVisibility(View.GONE);
                    holder.tv3.setText("停车位置:" + data.provideVehicleOrder.actualPosition);
                    holder.tv3.setVisibility(View.VISIBLE);
                    holder.tm1.setMarker(VectorDrawableUtils.getDrawable(mActivity, R.drawable.ic_marker_inactive, android.R.color.holo_red_dark));

                } else {
                    holder.tv1.setTextColor(Color.GRAY);
                    holder.tv1.setText("车辆送达");
                    holder.tv2.setVisibility(View.GONE);
                    holder.tv3.setVisibility(View.GONE);
                    holder.tm1.setMarker(ContextCompat.getDrawable(mActivity, R.drawable.ic_marker), ContextCompat.getColor(mActivity, R.color.red));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at four steps, matching the four cases in onBindViewHolder, which has no default.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is computed from the position and the count of 4. RecyclerView reuses a holder
        // only for rows of the same type, so the line set by initLine stays right after recycling.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    /**
     * Holds the marker view tm1 and three text lines: tv1 is the title, tv2 an optional detail and
     * tv3 the main detail.
     */
    static class LineViewHolder extends RecyclerView.ViewHolder {
        TimelineView tm1;
        TextView tv1, tv2, tv3;

        public LineViewHolder(View itemView, int viewType) {
            super(itemView);
            tm1 = (TimelineView) itemView.findViewById(R.id.tm1);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);

            // The line is set once here rather than at bind, which holds only because view types
            // follow row positions.
            tm1.initLine(viewType);
        }
    }
}
