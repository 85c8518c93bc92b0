/*
 * Lists visit-cancel reasons as single-choice rows and keeps the chosen reason plus any free-text
 * other reason. selectReason and setOtherReason each store their value and redraw every row.
 * bindData then highlights the row whose code matches the selection and shows the extra text only
 * under the reason coded 099.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.text.TextUtils;
import android.view.View;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.commons.VisitCancelReason;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

public class CancelReasonListAdapter extends BaseRecyclerAdapter<VisitCancelReason.ReasonBean> {

    /**
     * Null until selectReason is called; with null, no row is highlighted.
     */
    private VisitCancelReason.ReasonBean selectedReason;
    private String otherReason;

    public VisitCancelReason.ReasonBean getSelectedReason() {
        return selectedReason;
    }

    public void selectReason(VisitCancelReason.ReasonBean item) {
        this.selectedReason = item;
        notifyDataSetChanged();
    }

    public void setOtherReason(String reason){
        this.otherReason = reason;
        notifyDataSetChanged();
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, VisitCancelReason.ReasonBean item) {
        holder.text(R.id.item_text_reason, item.desc);

        // Matching is by code, not object identity, so a reason object from another list with the
        // same code still highlights its row.
        if (selectedReason != null && selectedReason.code.equals(item.code)) {
            holder.select(R.id.item_text_reason, true);
        } else {
            holder.select(R.id.item_text_reason, false);
        }

        // The extra line appears only when the other-reason text is non-empty and the row's code
        // is 099. Every other row hides it with GONE, so a reused row doesn't keep stale text.
        if(!TextUtils.isEmpty(otherReason) && item.code.equals("099")){
            holder.visible(R.id.text_other_reason, View.VISIBLE);
            holder.text(R.id.text_other_reason,otherReason);
        }else {
            holder.visible(R.id.text_other_reason,View.GONE);
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_cancel_reason;
    }
}
