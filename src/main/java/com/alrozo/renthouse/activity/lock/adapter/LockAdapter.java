/*
 * RecyclerView adapter that shows one card per LockBean, with a default marker, an icon for the
 * door type, a composed address line and an open button. The adapter itself handles clicks on both
 * the default toggle and the open button. It finds the clicked item through the bound position
 * stored in each view's tag and passes that bean to the OnItemListener supplied at construction.
 */
package com.alrozo.renthouse.activity.lock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.LockBean;

import java.util.List;

public class LockAdapter extends RecyclerView.Adapter<LockViewHolder> implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater inflater;
    private List<LockBean> mDatas;
    private OnItemListener itemListener = null;
    /**
     * sb and door are shared across binds and overwritten on every onBindViewHolder call, so they
     * hold only the most recently bound row.
     */
    private StringBuilder sb = null;

    private String door = "";

    public LockAdapter(Context context, List<LockBean> datas, OnItemListener itemListener) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(context);
        this.itemListener = itemListener;
    }

    @Override
    public LockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lock_list, parent, false);
        return new LockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LockViewHolder holder, int position) {
        // The position tag is what onClick uses to find the bean, so it must be reset on every
        // bind as rows are recycled.
        holder.defaultLayout.setTag(position);
        holder.openBtn.setTag(position);

        holder.defaultLayout.setOnClickListener(this);
        holder.openBtn.setOnClickListener(this);

        sb = null;

        //topLayout
        if (1 == mDatas.get(position).getDefaultKey()) {
            holder.topLayout.setBackgroundResource(R.drawable.shape_bg_lock_top_default);
            holder.defaultTV.setText("默认门锁");
            holder.defaultTV.setTextColor(Color.parseColor("#1478f0"));
            holder.defaultIV.setImageResource(R.drawable.ic_lock_select);
        } else {
            holder.topLayout.setBackgroundResource(R.drawable.shape_bg_lock_top_undefault);
            holder.defaultTV.setText("设为默认");
            holder.defaultTV.setTextColor(Color.parseColor("#666666"));
            holder.defaultIV.setImageResource(R.drawable.ic_lock_unselect);
        }

        // door must be chosen before the room number is appended below, which uses it as a suffix.
        if (1 == mDatas.get(position).getKeyType()) {
            holder.logoIV.setImageResource(R.drawable.ic_lock_room);
            door = "房间门";
        } else {
            holder.logoIV.setImageResource(R.drawable.ic_lock_house);
            door = "入户门";
        }

        sb = new StringBuilder();
        if (!TextUtils.isEmpty(mDatas.get(position).getCommunity())) {
            sb.append(mDatas.get(position).getCommunity());
        }
        if (!TextUtils.isEmpty(mDatas.get(position).getBuilding())) {
            // The suffix is added only when the part lacks it: community "A", building "3", unit
            // "2单元", room "101" and key type 1 give "A3栋2单元101房间门".
            sb.append(mDatas.get(position).getBuilding() + (mDatas.get(position).getBuilding().contains("栋") ? "" : "栋"));
        }
        if (!TextUtils.isEmpty(mDatas.get(position).getUnit())) {
            sb.append(mDatas.get(position).getUnit() + (mDatas.get(position).getUnit().contains("单元") ? "" : "单元"));
        }
        if (!TextUtils.isEmpty(mDatas.get(position).getRoomNum())) {
            sb.append(mDatas.get(position).getRoomNum() + door);
        }
        // The address text is set when at least one part was present, and cleared otherwise so a
        // reused row shows no other lock's address.
        if (!TextUtils.isEmpty(sb.toString())) {
            holder.addressTV.setText(sb.toString());
        } else {
            holder.addressTV.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_lock_default://设为默认
                if (itemListener != null) {
                    // The tag holds an Integer set in onBindViewHolder, and the cast unboxes it
                    // into the list index.
                    itemListener.setDefault(mDatas.get((int) view.getTag()));
                }
                break;
            case R.id.btn_item_lock_open://开门
                if (itemListener != null) {
                    itemListener.openLock(mDatas.get((int) view.getTag()));
                }
                break;

        }
    }


    /**
     * Callbacks receive the LockBean of the tapped row; a null listener makes taps do nothing.
     */
    public interface OnItemListener {
        void setDefault(LockBean lockBean);
        void openLock(LockBean lockBean);
    }

}
