/*
 * Feeds a drop-down list of departments, each row showing the area name and department name joined
 * as "area - dept". The base list adapter builds a ViewHolder through newViewHolder for each new
 * item_dept view and then calls convert to fill it. Data can be given at construction or set later
 * through the base adapter.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.xuexiang.xui.adapter.listview.BaseListAdapter;

import java.util.List;

public class DeptDropDownAdapter extends BaseListAdapter<LoginResponseBody.DeptListBean,DeptDropDownAdapter.ViewHolder>{
    private Context context;
    public DeptDropDownAdapter(Context context) {
        super(context);
    }

    public DeptDropDownAdapter(Context context, List<LoginResponseBody.DeptListBean> data){
        super(context, data);
        this.context = context;
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void convert(ViewHolder holder, LoginResponseBody.DeptListBean item, int position) {
        // For area North and dept Surgery the row reads "North - Surgery"; a null name appears as
        // the text null.
        holder.itemTextDept.setText(item.getAreaName()+" - " + item.getDeptName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_dept;
    }

    /**
     * Holds the department text view, which ButterKnife binds from the row view in the
     * constructor.
     */
    static class ViewHolder {
        @BindView(R.id.item_text_dept)
        TextView itemTextDept;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
