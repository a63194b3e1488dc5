/*
 * Shows coupons in a RecyclerView, and the int type given to the constructor chooses both the
 * styling and whether an extra trailing row exists. For type 1, getItemCount adds one position
 * after the last coupon, and getItemViewType marks that position ROOT. The ROOT row opens
 * AccountCouponActivity with extra "type" 0 when clicked, while every other position is an ITEM
 * row bound from the list. Types 1 and 2 use the normal icons. Type 0 recolours all text with
 * coupon_shixiao and switches the icons to their _shixiao or disabled drawables. Item clicks pass
 * the holder's stored position to an optional listener.
 */
package com.dravora.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.activity.AccountCouponActivity;
import com.dravora.entity.AccountCouponEntity;

import java.util.List;

public class AccountCouponAdapter extends RecyclerView.Adapter {
    /**
     * An Activity is kept rather than a plain Context because RootViewHolder starts another
     * activity from it.
     */
    private Activity act;
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    private List<AccountCouponEntity.DataBean> list;
    private int type;
    /**
     * Resolved once in the constructor, so binding type 0 rows does not look up the colour again.
     */
    private int colorShiXiao;

    public AccountCouponAdapter(Activity act, List<AccountCouponEntity.DataBean> list, int type) {
        this.act = act;
        this.list = list;
        this.type = type;
        colorShiXiao= ContextCompat.getColor(act,R.color.coupon_shixiao);
    }

    /**
     * The ordinals of these constants serve as the view-type ints: ITEM is 0 and ROOT is 1.
     */
    public enum ITEM_TYPE {
        ITEM,
        ROOT
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder ;
        // Any view type other than ITEM's ordinal gets the root layout and a RootViewHolder.
        if (viewType == ITEM_TYPE.ITEM.ordinal()) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_account_coupon_list_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            holder =  new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_account_coupon_list_root, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            holder =  new RootViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only ItemViewHolder rows read the list. For type 1 the ROOT row sits at index
        // list.size() and has no data to bind.
        if (viewHolder instanceof ItemViewHolder) {
            AccountCouponEntity.DataBean dataBean = list.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.position = position;

            // dataBean.type selects the value area. "01020001" and "01020004" show "¥" plus the
            // amount, "01020003" shows only img2, and "01020002" shows the amount with "折" in tv6
            // and tv7. Any other code changes none of these five views. The (int) cast truncates
            // toward zero, so a fractional amount such as 8.5 appears as 8.
            if ("01020001".equals(dataBean.type) || "01020004".equals(dataBean.type)) {
                holder.tv1.setText("¥");
                holder.tv2.setText(String.valueOf((int)dataBean.voucheAmount));
                holder.tv1.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.GONE);
                holder.tv6.setVisibility(View.GONE);
                holder.tv7.setVisibility(View.GONE);
            } else if ("01020003".equals(dataBean.type)) {
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.tv6.setVisibility(View.GONE);
                holder.tv7.setVisibility(View.GONE);
            } else if ("01020002".equals(dataBean.type)) {
                holder.tv1.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.GONE);
                holder.img2.setVisibility(View.GONE);
                holder.tv6.setText(String.valueOf((int)dataBean.voucheAmount));
                holder.tv7.setText("折");
                holder.tv6.setVisibility(View.VISIBLE);
                holder.tv7.setVisibility(View.VISIBLE);
            }


            // An empty or null name blanks tv3, so a recycled row does not show the previous
            // coupon's name.
            if (!TextUtils.isEmpty(dataBean.name)) {
                holder.tv3.setText(dataBean.name);
            } else {
                holder.tv3.setText("");
            }
            // num is formatted with "%d" plus "张", so 3 gives "3张". INVISIBLE rather than GONE
            // keeps the count view's space in the layout when num is 1 or less.
            holder.tv4.setText(String.format("%d张", dataBean.num));
            // A num above 1 also switches both ticket halves to the _more backgrounds. A num of 1,
            // 0 or below uses the single-ticket backgrounds.
            if (dataBean.num > 1) {
                holder.tv4.setVisibility(View.VISIBLE);
                holder.leftLayout.setBackgroundResource(R.drawable.account_coupon_ticket_more_l);
                holder.rightLayout.setBackgroundResource(R.drawable.account_coupon_ticket_more_r);
            } else {
                holder.tv4.setVisibility(View.INVISIBLE);
                holder.leftLayout.setBackgroundResource(R.drawable.account_coupon_ticket_l);
                holder.rightLayout.setBackgroundResource(R.drawable.account_coupon_ticket_r);
            }
            if (dataBean.num > 1) {
                holder.leftLayout.setBackgroundResource(R.drawable.account_coupon_ticket_more_l);
                holder.rightLayout.setBackgroundResource(R.drawable.account_coupon_ticket_more_r);
            } else {
                holder.leftLayout.setBackgroundResource(R.drawable.account_coupon_ticket_l);
                holder.rightLayout.setBackgroundResource(R.drawable.account_coupon_ticket_r);
            }
            // An empty or null remarks value blanks tv5 instead of leaving older text.
            if (!TextUtils.isEmpty(dataBean.remarks)) {
                holder.tv5.setText(dataBean.remarks);
            } else {
                holder.tv5.setText("");
            }
            // Types 1 and 2 share this branch. Flags "01027004", "01027005" and "01027006" select
            // the car, arrival and departure icons, while "01027001" or any other flag hides img.
            // img2 always gets the free icon here.
            if (1 == type || 2 == type) {
                if ("01027001".equals(dataBean.flag)) {
                    holder.img.setVisibility(View.GONE);
                } else if ("01027004".equals(dataBean.flag)) {
                    holder.img.setBackgroundResource(R.drawable.account_coupon_icon_car);
                    holder.img.setVisibility(View.VISIBLE);
                } else if ("01027005".equals(dataBean.flag)) {
                    holder.img.setBackgroundResource(R.drawable.account_coupon_icon_arrival);
                    holder.img.setVisibility(View.VISIBLE);
                } else if ("01027006".equals(dataBean.flag)) {
                    holder.img.setBackgroundResource(R.drawable.account_coupon_icon_departure);
                    holder.img.setVisibility(View.VISIBLE);
                } else {
                    holder.img.setVisibility(View.GONE);
                }
                holder.img2.setBackgroundResource(R.drawable.account_coupon_icon_free);
            } else if (0 == type) {
                holder.tv1.setTextColor(colorShiXiao);
                holder.tv2.setTextColor(colorShiXiao);
                holder.tv3.setTextColor(colorShiXiao);
                holder.tv4.setTextColor(colorShiXiao);
                holder.tv5.setTextColor(colorShiXiao);
                holder.tv6.setTextColor(colorShiXiao);
                holder.tv7.setTextColor(colorShiXiao);
                if ("01027001".equals(dataBean.flag)) {
                    holder.img.setVisibility(View.GONE);
                } else if ("01027004".equals(dataBean.flag)) {
                    holder.img.setBackgroundResource(R.drawable.account_coupon_icon_car_shixiao);
                    holder.img.setVisibility(View.VISIBLE);
                } else if ("01027005".equals(dataBean.flag)) {
                    holder.img.setBackgroundResource(R.drawable.account_coupon_icon_arrival_shixiao);
                    holder.img.setVisibility(View.VISIBLE);
                } else if ("01027006".equals(dataBean.flag)) {
                    holder.img.setBackgroundResource(R.drawable.account_coupon_icon_departure_shixiao);
                    holder.img.setVisibility(View.VISIBLE);
                }else{
                    holder.img.setVisibility(View.GONE);
                }
                holder.img2.setBackgroundResource(R.drawable.account_coupon_icon_free_disabled);
            }
        } else if (viewHolder instanceof RootViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // Example: type 1 with 4 coupons gives 5 positions, 0 to 3 for coupons and 4 for the root
        // row. Every other type gives exactly list.size().
        return 1 == type ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In this nested ternary, ROOT is returned only when type is 1 and position equals
        // list.size(). With any other type, every position is ITEM.
        return 1 == type ? position == list.size() ? ITEM_TYPE.ROOT.ordinal() : ITEM_TYPE.ITEM.ordinal() : ITEM_TYPE.ITEM.ordinal();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public TextView tv6;
        public TextView tv7;
        public View rootView;
        public View leftLayout;
        public View rightLayout;
        public ImageView img;
        public ImageView img2;

        /**
         * The list index set in onBindViewHolder, read back by onClick and onLongClick.
         */
        public int position;

        /**
         * Looks up every view once by id and registers itself on recycler_item for both click
         * kinds.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.recycler_item);
            leftLayout = itemView.findViewById(R.id.layout1);
            rightLayout = itemView.findViewById(R.id.layout2);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
            tv5 = (TextView) itemView.findViewById(R.id.tv5);
            tv6 = (TextView) itemView.findViewById(R.id.tv6);
            tv7 = (TextView) itemView.findViewById(R.id.tv7);
            img = (ImageView) itemView.findViewById(R.id.img);
            img2 = (ImageView) itemView.findViewById(R.id.img2);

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
            // Without a listener this returns false, leaving the long press unconsumed.
            return onRecyclerViewListener != null && onRecyclerViewListener.onItemLongClick(position);
        }
    }

    /**
     * This row carries no bound data and does not notify onRecyclerViewListener. A click on it
     * opens AccountCouponActivity through the stored Activity, with extra "type" set to 0.
     */
    class RootViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public RootViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.recycler_item);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(act, AccountCouponActivity.class);
                    it.putExtra("type", 0);
                    act.startActivity(it);
                }
            });
        }
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
