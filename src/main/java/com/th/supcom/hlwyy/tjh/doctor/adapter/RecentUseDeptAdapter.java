/*
 * Shows a list of departments with the time each was last used, one row per
 * LoginResponseBody.DeptListBean. The base list adapter inflates item_recent_use_dept, asks
 * newViewHolder for a holder whose two TextViews ButterKnife fills from that row, then calls
 * convert to write "area - dept" and the formatted use time into it.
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
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * <p>
 * 科室和时间 列表
 */
public class RecentUseDeptAdapter extends BaseListAdapter<LoginResponseBody.DeptListBean, RecentUseDeptAdapter.ViewHolder> {
    /**
     * Set only by the one-argument constructor and not read anywhere in this class.
     */
    private Context context;

    public RecentUseDeptAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public RecentUseDeptAdapter(Context context, List<LoginResponseBody.DeptListBean> data) {
        super(context, data);
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void convert(ViewHolder holder, LoginResponseBody.DeptListBean item, int position) {
        // Area and department are joined with " - ", so area "A" and department "B" read "A - B";
        // a null part prints as "null".
        holder.itemRecentUseDept.setText(item.getAreaName() + " - " + item.getDeptName());
        // getUseTime is read as epoch milliseconds and shown as year-month-day hour:minute:second
        // in the device's default time zone; a new formatter is built for each row.
        holder.itemRecentUseTime.setText(DateUtils.millis2String(item.getUseTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_recent_use_dept;
    }

    static class ViewHolder {
        @BindView(R.id.item_recent_use_dept)
        TextView itemRecentUseDept;
        @BindView(R.id.item_recent_use_time)
        TextView itemRecentUseTime;

        ViewHolder(View view) {
            // Fills both annotated fields from the row view, so they are non-null once the holder
            // exists.
            ButterKnife.bind(this, view);
        }
    }
}
