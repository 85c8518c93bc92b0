/*
 * Fills a drop-down list of named choices and highlights the chosen one. convert sets each row's
 * text. Once the base adapter holds a selection position, convert styles the selected row with the
 * primary color and a check icon on the right, and resets every other row to the plain color with
 * no icon.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.tjh.doctor.commons.DropDownListData;
import com.xuexiang.xui.adapter.listview.BaseListAdapter;
import com.xuexiang.xui.utils.ResUtils;

import java.util.List;

public class DropDownListAdapter extends BaseListAdapter<DropDownListData.DropListData,DropDownListAdapter.ViewHolder>{
    public DropDownListAdapter(Context context) {
        super(context);
    }

    public DropDownListAdapter(Context context, List<DropDownListData.DropListData> dropListData) {
        super(context, dropListData);
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void convert(ViewHolder holder, DropDownListData.DropListData item, int position) {
        holder.textContent.setText(item.name);
        // While mSelectPosition is -1, no row's style is touched, so each row keeps whatever style
        // its view already has.
        if (mSelectPosition != -1) {
            if (mSelectPosition == position) {
                holder.textContent.setSelected(true);
                // R here is the library's resource class, so colorPrimary comes from the shared
                // library; the other resources are named through the app's full R path.
                holder.textContent.setTextColor(ResUtils.getColor(R.color.colorPrimary));
                // The check icon is loaded as a vector drawable with the row's own context. It is
                // then set as the right compound drawable at its intrinsic size.
                Drawable selectDrawable = ResUtils.getVectorDrawable(holder.textContent.getContext(), com.th.supcom.hlwyy.syh.doctor.R.drawable.icon_checked);
                holder.textContent.setCompoundDrawablesWithIntrinsicBounds(null,null,selectDrawable,null);
            } else {
                holder.textContent.setSelected(false);
                holder.textContent.setTextColor(ResUtils.getColor(com.th.supcom.hlwyy.syh.doctor.R.color.textColor3));
                holder.textContent.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return com.th.supcom.hlwyy.syh.doctor.R.layout.item_drop_down_list;
    }

    static class ViewHolder{
        @BindView(com.th.supcom.hlwyy.syh.doctor.R.id.text_content)
        TextView textContent;

        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}
