/*
 * Supplies the grid of function tiles inside each patient card, each tile showing its name and
 * normal icon. The base list adapter creates a ViewHolder for each new item_function view, and
 * ButterKnife binds the icon and name fields into it. convert then fills those views.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.commons.FunctionLocalRes;
import com.xuexiang.xui.adapter.listview.BaseListAdapter;

/**
 * 功能选择列表适配器
 */

public class PicFunctionAdapter extends BaseListAdapter<FunctionLocalRes.FunctionBean,PicFunctionAdapter.ViewHolder>{
    public PicFunctionAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void convert(ViewHolder holder, FunctionLocalRes.FunctionBean item, int position) {
        holder.itemFunctionName.setText(item.name);
        // Unlike FunctionAdapter, this never chooses a disabled icon; every tile shows normalIcon.
        holder.itemFunctionIcon.setImageResource(item.normalIcon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_function;
    }

    static class ViewHolder{
        @BindView(R.id.item_function_icon)
        ImageView itemFunctionIcon;
        @BindView(R.id.item_function_name)
        TextView itemFunctionName;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
