/*
 * Lists message titles in a RecyclerView, styles read and unread entries differently and shows
 * each message's creation time. Each holder records the position it was last bound to. Its click
 * and long-click handlers on the recycler_item view forward that position to the
 * OnRecyclerViewListener given through setOnRecyclerViewListener, if one is set.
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
import com.dravora.entity.MessageEntity;
import com.dravora.util.DateUtil;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Kept by reference: binding and getItemCount read it directly, so changes to it show only
     * after a notify call on the adapter.
     */
    private List<MessageEntity.DataBean.MessagesBean> list;
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public MessageAdapter(Context context, List<MessageEntity.DataBean.MessagesBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the inflated root has no layout params from XML, so the next lines
        // give it full width and content height.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_list_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inflate.setLayoutParams(layoutParams);
        return new PersonViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        PersonViewHolder person = (PersonViewHolder) holder;

        // Stored so the holder's click handlers report the row it currently shows, since one
        // holder serves many rows over time.
        person.position = i;

        MessageEntity.DataBean.MessagesBean entity = list.get(i);
        // Empty text is set rather than skipped so that a recycled holder does not keep an earlier
        // title. TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(entity.title)) {
            person.msgTv.setText(entity.title);
        } else {
            person.msgTv.setText("");
        }

        // Read messages dim both msgTv and lookTv to white_50, and unread ones use white and
        // app_red. Each branch sets both colours, so recycling cannot carry a colour over.
        if (entity.readFlag) {
            person.msgTv.setTextColor(mContext.getResources().getColor(R.color.white_50));
            person.lookTv.setTextColor(mContext.getResources().getColor(R.color.white_50));
        } else {
            person.msgTv.setTextColor(mContext.getResources().getColor(R.color.white));
            person.lookTv.setTextColor(mContext.getResources().getColor(R.color.app_red));

        }
        // A createDate of 0 leaves dateTv blank. Any other value goes to DateUtil.formatTimes3 as
        // its decimal string.
        if (entity.createDate != 0) {

            person.dateTv.setText(DateUtil.formatTimes3(String.valueOf(entity.createDate)));
        } else {
            person.dateTv.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView dateTv;
        public TextView msgTv;
        public TextView lookTv;
        public View rootView;
        public int position;

        public PersonViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.recycler_item);

            msgTv = (TextView) v.findViewById(R.id.tv1);
            lookTv = (TextView) v.findViewById(R.id.tv2);
            dateTv = (TextView) v.findViewById(R.id.tv3);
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
            // Returns false when no listener is set, so the long press is not consumed and normal
            // handling goes on.
            return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;
        }
    }

    /**
     * Both callbacks receive the position from the tapped holder's last bind.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

}
