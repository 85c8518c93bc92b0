/*
 * Fills a grid of registration totals with one cell per RegTotal. Each cell shows its duration
 * name and total, for example name "X" with total 12 reads "X : 12", except for rows whose code is
 * "1".
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.RegTotal;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

public class RegTotalGridAdapter extends BaseRecyclerAdapter<RegTotal> {

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_reg_total;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, RegTotal item) {
        // Rows with code "1" show no text. A null code throws NullPointerException.
        if (!item.outpDurationCode.equals("1")) {
            // Each row writes its text, so a recycled cell never keeps an older row's text.
            holder.text(R.id.text_reg_total, item.outpDurationName + " : " + item.total);
        } else {
            holder.text(R.id.text_reg_total, "");
        }
    }
}
