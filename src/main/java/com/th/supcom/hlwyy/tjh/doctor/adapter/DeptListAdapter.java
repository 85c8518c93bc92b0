/*
 * Shows departments in a recycler list, writing "area - dept" into item_dept, the same layout the
 * drop-down adapter uses.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

public class DeptListAdapter extends BaseRecyclerAdapter<LoginResponseBody.DeptListBean> {

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, LoginResponseBody.DeptListBean item) {
        holder.text(R.id.item_text_dept, item.getAreaName()+" - " + item.getDeptName());
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_dept;
    }
}
