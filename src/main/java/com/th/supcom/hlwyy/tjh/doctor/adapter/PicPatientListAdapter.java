/*
 * Shows visits as cards holding patient info, visit status, source type, waiting number,
 * registration time and a function grid. onBindViewHolder hands each visit to bindData. bindData
 * fills the header, colors the status and expands the detail area through setCollapseView.
 * setCollapseView wires the summary click and builds a new function grid. Taps go to the two
 * constructor listeners; either may be null, in which case the tap is ignored.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.commons.FunctionLocalRes;
import com.th.supcom.hlwyy.tjh.doctor.utils.GenderFormatUtil;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;

/**
 * 患者列表源适配器
 */

public class PicPatientListAdapter extends BaseRecyclerAdapter<VisitEntity> {

    private OnFunctionItemClickListener functionItemClickListener;
    private Context context;
    private OnTxtPicVisitClickListener txtPicVisitClickListener;

    /**
     * Reports the tapped function tile together with the visit whose card holds the grid.
     */
    public interface OnFunctionItemClickListener{
        void onFunctionClick(FunctionLocalRes.FunctionBean source,VisitEntity visit);
    }

    /**
     * Reports a tap on a card's text summary area with that card's visit.
     */
    public interface OnTxtPicVisitClickListener{
        void onTxtPicVisitClick(VisitEntity visit);
    }

    public PicPatientListAdapter(Context context, OnFunctionItemClickListener clickListener, OnTxtPicVisitClickListener txtVisitClickListener) {
        this.context = context;
        functionItemClickListener = clickListener;
        txtPicVisitClickListener = txtVisitClickListener;
    }

    /**
     * A list that was never set counts as empty instead of throwing.
     */
    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    @Override
    protected RecyclerViewHolder getViewHolder(ViewGroup parent, int viewType) {
        //这里inflateView使用的getItemLayoutId是重载的
        return new RecyclerViewHolder(inflateView(parent, getItemLayoutId(viewType)));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Passes the visit at this position in mData straight to bindData.
        bindData(holder, position, mData.get(position));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, VisitEntity item) {
        // The header joins name, gender text from GenderFormatUtil and age text with hyphens; a
        // null part appears as the text null.
        holder.text(R.id.text_patient_info, item.patientName+"-"+formatGender(item.patientGender)+"-"+item.patientAgeString);
        holder.text(R.id.text_patient_cardno, context.getResources().getString(R.string.number_format,item.hisPatientId));
        formatVisitStatus(item.visitStatus,holder.getTextView(R.id.visit_status));
        // The detail area is made visible on every bind, so every card shows expanded.
        holder.visible(R.id.layout_expand_info,View.VISIBLE);
        setCollapseView(holder, item);
    }

    /**
     * 设置详情功能视图
     * @param holder
     * @param item
     */
    private void setCollapseView(RecyclerViewHolder holder, VisitEntity item) {
        holder.text(R.id.text_source_type,item.outpTypeName);
        // The missed-call count is shown only while the status is 10. Other statuses hide it with
        // GONE, so a reused card doesn't show a stale count; ""+ turns the number into text for
        // number_format.
        if (item.visitStatus.equals("10")) {
            holder.visible(R.id.call_times, View.VISIBLE);
            holder.text(R.id.call_times,context.getResources().getString(R.string.number_format,""+item.callMissTimes) );
        }else {
            holder.visible(R.id.call_times,View.GONE);
        }
        holder.text(R.id.text_visit_time,item.clinicDuration);
        holder.text(R.id.text_waiting_no, context.getResources().getString(R.string.sort_no,item.hisRegSortNo));
        // createTime is written as yyyy-MM-dd HH:mm:ss by a formatter created on each bind.
        holder.text(R.id.text_register_time, DateUtils.date2String(item.createTime,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));

        // The lambda captures this bind's item, so a tap reports the visit currently shown on the
        // card.
        holder.click(R.id.layout_view_text_summary,v->{
            if(txtPicVisitClickListener != null){
                txtPicVisitClickListener.onTxtPicVisitClick(item);
            }
        });

        createFunctionView(holder,item);
    }

    /**
     * Builds a new PicFunctionAdapter and a new function list on every bind and sets them on the
     * card's grid.
     */
    private void createFunctionView(RecyclerViewHolder holder, VisitEntity visit) {
        GridView gridPicFunction = holder.findView(R.id.grid_pic_function);
        PicFunctionAdapter functionAdapter = new PicFunctionAdapter(context);
        gridPicFunction.setAdapter(functionAdapter);
        functionAdapter.setData(FunctionLocalRes.initPicModuleRes());
        gridPicFunction.setOnItemClickListener((parent, view, position, id) -> {
            if(functionItemClickListener != null){
                // The tapped function is looked up by position in a freshly built initPicModuleRes
                // list. That list must keep the same order as the one shown in the grid.
                functionItemClickListener.onFunctionClick(FunctionLocalRes.initPicModuleRes().get(position),visit);
            }
        });
    }

    /**
     * Maps status codes to a label and color: 10 is waiting, 1 visited, 30 passed and 40 canceled.
     * Any other code leaves the view's text and color as they were, and a null status throws from
     * the switch.
     */
    private void formatVisitStatus(String visitStatus, TextView visitStatusView) {
        switch (visitStatus){
            //等待就诊
            case "10":
                visitStatusView.setText(R.string.status_wait_visit);
                // The two-argument Resources.getColor with a null theme needs API level 23 or
                // later.
                visitStatusView.setTextColor(context.getResources().getColor(com.th.supcom.hlwyy.lib.R.color.colorPrimary,null));
                break;
            //已就诊
            case "1":
                visitStatusView.setText(R.string.status_visited);
                visitStatusView.setTextColor(context.getResources().getColor(R.color.colorVisited,null));
                break;
            //过号
            case "30":
                visitStatusView.setText(R.string.status_pass_visit);
                visitStatusView.setTextColor(context.getResources().getColor(R.color.colorPassVisited,null));
                break;
            //取消就诊
            case "40":
                visitStatusView.setText(R.string.status_canceled_visit);
                visitStatusView.setTextColor(context.getResources().getColor(R.color.colorCancelVisit,null));
                break;
        }
    }

    private String formatGender(String gender) {
        return GenderFormatUtil.formatGender(context,gender);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_pic_source;
    }
}
