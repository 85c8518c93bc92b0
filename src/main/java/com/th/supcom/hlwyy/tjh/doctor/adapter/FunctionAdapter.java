/*
 * Lays out visit function tiles four across and greys out functions that don't fit the visit's
 * state. Each bind resizes the tile and sets its name. It then picks the icon from the visit
 * status given at construction. While the status is 10 or 30, only the cancel-visit function keeps
 * its normal icon and click background.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.commons.FunctionLocalRes;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.display.DensityUtils;
import com.xuexiang.xutil.display.ScreenUtils;

public class FunctionAdapter extends BaseRecyclerAdapter<FunctionLocalRes.FunctionBean> {

    private VisitEntity visitInfo;
    public FunctionAdapter(VisitEntity visitInfo){
        this.visitInfo = visitInfo;
    }
    @Override
    protected void bindData(RecyclerViewHolder holder, int position, FunctionLocalRes.FunctionBean item) {
        createItemWidth(holder);
        holder.text(R.id.item_function_name,item.name);
        // visitStatus must be non-null, since equals is called on it.
        if (visitInfo.visitStatus.equals("10") || visitInfo.visitStatus.equals("30")){
            // name holds a string resource ID, so this compares two ints.
            if(item.name == R.string.cancel_visit_function){
                holder.image(R.id.item_function_icon, item.normalIcon);
                holder.backgroundResId(R.id.layout_item_function, R.drawable.item_click_selector);
            }else {
                holder.image(R.id.item_function_icon, item.disableIcon);
                // A background resource of 0 removes the click selector, so the greyed tile gives
                // no press feedback.
                holder.backgroundResId(R.id.layout_item_function, 0);
            }
        }else {
            holder.image(R.id.item_function_icon, item.normalIcon);
        }

    }

    /**
     * Width is a quarter of the screen width minus 28dp. On a 1080 px screen at density 3, 28dp is
     * 84 px, and (1080 - 84) / 4 gives 249 px per tile; integer division drops any remainder.
     */
    private void createItemWidth(RecyclerViewHolder holder) {
        LinearLayout layout = holder.getView(R.id.layout_item_function);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = (ScreenUtils.getScreenWidth()- DensityUtils.dip2px(28.0f))/4;
        layout.setLayoutParams(params);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_function;
    }
}
