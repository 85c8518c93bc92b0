/*
 * Lists patient visits in a RecyclerView with an optional header row, and passes the doctor's
 * actions on each visit to callbacks. Every header view lives inside one vertical LinearLayout
 * that takes adapter position 0 once it has a child, so each data index is the position minus
 * getHeaderViewCount. Each row shows patient details and status, and its action buttons depend on
 * the visit status, handing a FunctionLocalRes entry and the visit to OnFunctionItemClickListener.
 * When a header exists, one shared isExpand flag shows or hides the detail part of every row at
 * once.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.commons.FunctionLocalRes;
import com.th.supcom.hlwyy.tjh.doctor.utils.GenderFormatUtil;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;

/**
 * 号源列表适配器
 */
public class SourceListAdapter extends BaseRecyclerAdapter<VisitEntity> {

    /**
     * 内容数据
     */
    public static final int TYPE_CONTENT_VIEW = 100001;

    /**
     * 头部视图
     */
    public static final int TYPE_HEADER_VIEW = 100002;

    /**
     * Used to read strings and colors for each row and for gender formatting.
     */
    private Context context;
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnFunctionItemClickListener functionItemClickListener;
    /**
     * May be null; the text summary click checks it before calling.
     */
    private OnTxtPicVisitClickListener txtPicVisitClickListener;
    /**
     * A single flag for all rows, not one per row; it only matters while a header is shown.
     */
    private boolean isExpand;
    /**
     * Decides whether the record writing action shows on visited rows; it is fixed at
     * construction.
     */
    private boolean isRecordWrite;

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Both listeners may be null, in which case the matching clicks do nothing.
     */
    public SourceListAdapter(Context context, boolean isRecordWrite, OnFunctionItemClickListener listener, OnTxtPicVisitClickListener clickListener) {
        this.context = context;
        this.functionItemClickListener = listener;
        this.txtPicVisitClickListener = clickListener;
        this.isRecordWrite = isRecordWrite;
    }

    /***
     * 头部视图集合
     */
    private LinearLayout mHeaderLayout;

    /**
     * With at most one header row, only position 0 can be a header, and only while the layout has
     * children.
     */
    private boolean isHeaderView(int position) {
        return position < getHeaderViewCount();
    }

    /**
     * 返回头部视图的个数
     */
    public int getHeaderViewCount() {
        // Counts the header row, not the header views: three views stacked in the layout still
        // give 1.
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * 添加头部视图
     */
    public void addHeaderView(View view) {
        // Index 0 puts the new view above any existing header views.
        addHeaderView(view, 0);
    }

    /**
     * 添加头部视图
     */
    public void addHeaderView(View view, int index) {
        checkHeaderLayout(view);

        int childCount = mHeaderLayout.getChildCount();
        // An index out of range appends instead: with 2 children, index 5 becomes 2.
        if (index < 0 || index > childCount) {
            index = childCount;
        }
        mHeaderLayout.addView(view, index);
        // Only the first view creates the header row; later views grow the existing row without
        // any notify call.
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    /**
     * 移除指定头部视图
     */
    public void removeHeaderView(View header) {
        // Returns early when no header exists, which also covers a layout that was never created.
        if (getHeaderViewCount() == 0) return;

        mHeaderLayout.removeView(header);
        // Removing the last view empties the header, so row 0 is removed and data rows shift up by
        // one.
        if (mHeaderLayout.getChildCount() == 0) {
            notifyItemRemoved(0);
        }
    }

    /**
     * 检查头部视图集合
     */
    private void checkHeaderLayout(View view) {
        // The layout is built with the first view's context, spans the full width and wraps its
        // height.
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(view.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public int getItemCount() {
        // With no data the count is 0 even if a header exists, so the header is not shown either.
        if (mData == null) {
            return 0;
        }
        // For example 10 visits plus a header give 11 positions.
        return mData.size() + getHeaderViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER_VIEW;
        }

        return TYPE_CONTENT_VIEW;
    }

    @Override
    protected RecyclerViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any other view type returns null.
        RecyclerViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER_VIEW:
                // The single shared header layout becomes the item view, so only one header holder
                // can exist.
                viewHolder = new RecyclerViewHolder(mHeaderLayout);
                break;
            case TYPE_CONTENT_VIEW:
                viewHolder = new RecyclerViewHolder(inflateView(parent, getItemLayoutId(viewType)));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // In a staggered grid the header row spans every column; other rows keep their normal
        // span.
        int position = holder.getLayoutPosition();
        if (isHeaderView(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is only installed if a GridLayoutManager is already set when the adapter is
        // attached.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderView(position)) {
                        // The header takes the whole width: with a span count of 3 it gets 3 and
                        // each visit gets 1.
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Header rows are not bound here; their content is whatever views were added to the
        // layout.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_CONTENT_VIEW) {
            // The data index removes the header offset: with a header, position 1 reads
            // mData.get(0). bindData still receives the adapter position.
            bindData(holder, position, mData.get(position - getHeaderViewCount()));
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_source;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, VisitEntity item) {
        // Reads as name-gender-age, with gender turned into text by GenderFormatUtil.
        holder.text(R.id.text_patient_info, item.patientName + "-" + formatGender(item.patientGender) + "-" + item.patientAgeString);
        holder.text(R.id.text_patient_cardno, context.getResources().getString(R.string.number_format, item.hisPatientId));
        holder.text(R.id.text_patient_phone, item.patientPhone);
        // Status text and color come from the visit status code; a null status throws in the
        // switch.
        formatVisitStatus(item.visitStatus, holder.getTextView(R.id.visit_status));

        //展开和收缩
        if (getHeaderViewCount() == 0) {
            holder.visible(R.id.img_expand, View.GONE);
            holder.visible(R.id.layout_expand_info, View.VISIBLE);
            setCollapseView(holder, item);
        } else {
            holder.visible(R.id.img_expand, View.VISIBLE);
            // Collapsed: the details are hidden and the button is marked selected; tapping it
            // expands every row.
            if (!isExpand) {
                holder.visible(R.id.layout_expand_info, View.GONE);
                holder.select(R.id.img_expand, true);
                //点击展开
                holder.click(R.id.img_expand, v -> {
                    setExpand(true);
                    // The flag is shared, so every row is redrawn.
                    notifyDataSetChanged();
                });
            } else {
                // Expanded: the details are shown and the button is unselected; tapping it
                // collapses every row.
                holder.visible(R.id.layout_expand_info, View.VISIBLE);
                holder.select(R.id.img_expand, false);
                holder.click(R.id.img_expand, v -> {
                    setExpand(false);
                    notifyDataSetChanged();
                });
                // Details and action buttons are only filled while they are visible.
                setCollapseView(holder, item);
            }
        }
    }

    /**
     * Fills the detail part of a row: visit type, missed calls, time, queue number, registration
     * time, summary link and action buttons.
     */
    private void setCollapseView(RecyclerViewHolder holder, VisitEntity item) {
        holder.text(R.id.text_source_type, item.outpTypeName);

        //设置呼叫次数
        if (item.callMissTimes != 0 && item.visitStatus.equals("103")) {
            holder.visible(R.id.call_times, View.VISIBLE);
            holder.text(R.id.call_times, context.getResources().getString(R.string.number_format, "" + item.callMissTimes));
        } else {
            holder.visible(R.id.call_times, View.GONE);
        }
        holder.text(R.id.text_visit_time, item.clinicDuration);
        holder.text(R.id.text_waiting_no, context.getResources().getString(R.string.sort_no, item.hisRegSortNo));
        // registeringTime is a Date shown as year-month-day hour:minute:second.
        holder.text(R.id.text_register_time, DateUtils.date2String(item.registeringTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));

        //查看图文摘要
        holder.click(R.id.layout_view_text_summary, v -> {
            if (txtPicVisitClickListener != null) {
                txtPicVisitClickListener.onTxtPicVisitClick(item);
            }
        });

        createFunctionView(holder, item);
    }

    /**
     * 创建操作底部
     */
    private void createFunctionView(RecyclerViewHolder holder, VisitEntity visit) {
        // Made visible first because a recycled row may have had the box hidden by a returned
        // visit.
        holder.visible(R.id.layout_function_box, View.VISIBLE);
        // Waiting ("103") or passed ("301") visits show the first row of four actions and hide the
        // second.
        if (visit.visitStatus.equals("103") || visit.visitStatus.equals("301")) {
            //待接诊 或 过号
            holder.visible(R.id.layout_first_row, View.VISIBLE);
            holder.visible(R.id.layout_second_row, View.GONE);

            if (visit.visitStatus.equals("103") || visit.visitStatus.equals("301")) {
                holder.image(R.id.item_function_icon_one, R.drawable.icon_pass_visit);
                holder.image(R.id.item_function_icon_two, R.drawable.icon_reconnect_visit);
                holder.image(R.id.item_function_icon_three, R.drawable.icon_cancel_visit);
                holder.image(R.id.item_function_icon_four, R.drawable.icon_finish_visit);

                //过号
                holder.click(R.id.layout_function_one, v -> {
                    if (functionItemClickListener != null) {
                        // Each click builds the action list at click time and picks by index: 0
                        // pass, 1 reconnect, 2 cancel, 3 finish.
                        functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalActionRes().get(0), visit);
                    }
                });
                //重新接诊
                holder.click(R.id.layout_function_two, v -> {
                    if (functionItemClickListener != null) {
                        functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalActionRes().get(1), visit);
                    }
                });
                //取消
                holder.click(R.id.layout_function_three, v -> {
                    if (functionItemClickListener != null) {
                        functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalActionRes().get(2), visit);
                    }
                });
                //完成
                holder.click(R.id.layout_function_four, v -> {
                    if (functionItemClickListener != null) {
                        functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalActionRes().get(3), visit);
                    }
                });
            } else {
                holder.image(R.id.item_function_icon_one, R.drawable.icon_pass_visit_disable);
                holder.image(R.id.item_function_icon_two, R.drawable.icon_reconnect_visit_disable);
                holder.image(R.id.item_function_icon_three, R.drawable.icon_cancel_visit);
                holder.image(R.id.item_function_icon_four, R.drawable.icon_finish_visit_disable);

                //点击取消图文就诊
                holder.click(R.id.item_function_icon_three, v -> {
                    if (functionItemClickListener != null) {
                        functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalActionRes().get(2), visit);
                    }
                });
            }
        } else if (visit.visitStatus.equals("205")) { //退号
            holder.visible(R.id.layout_function_box, View.GONE);
        } else if (visit.visitStatus.equals("105")) { //查看接诊结果
            holder.visible(R.id.layout_second_row, View.VISIBLE);
            holder.visible(R.id.layout_first_row, View.GONE);

            holder.image(R.id.item_function_icon_five, R.drawable.icon_diagnose);
            holder.image(R.id.item_function_icon_six, R.drawable.icon_medical_order);
            holder.image(R.id.item_function_icon_seven, R.drawable.icon_report_query);
            holder.image(R.id.item_function_icon_eight, R.drawable.icon_doc_query);
            holder.image(R.id.item_function_icon_nine, R.drawable.icon_record_writing);

            //诊断
            holder.click(R.id.layout_function_five, v -> {
                if (functionItemClickListener != null) {
                    functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalModuleRes().get(0), visit);
                }
            });
            //医嘱
            holder.click(R.id.layout_function_six, v -> {
                if (functionItemClickListener != null) {
                    functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalModuleRes().get(1), visit);
                }
            });
            //检查检验报告
            holder.click(R.id.layout_function_seven, v -> {
                if (functionItemClickListener != null) {
                    // Module indices do not follow view order: seven uses 3, eight uses 4 and nine
                    // uses 2.
                    functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalModuleRes().get(3), visit);
                }
            });
            //医生处方
            holder.click(R.id.layout_function_eight, v -> {
                if (functionItemClickListener != null) {
                    functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalModuleRes().get(4), visit);
                }
            });
            //病历书写
            holder.click(R.id.layout_function_nine, v -> {
                if (functionItemClickListener != null) {
                    functionItemClickListener.onFunctionClick(FunctionLocalRes.initLocalModuleRes().get(2), visit);
                }
            });

            //判断医生是否可以继续写病历
            if (!isRecordWrite) {
                holder.visible(R.id.layout_function_nine, View.GONE);
            } else {
                holder.visible(R.id.layout_function_nine, View.VISIBLE);
            }
        }
    }

    /**
     * 设置就诊状态和颜色
     */
    private void formatVisitStatus(String status, TextView textView) {
        // Unknown codes match no case and leave the text and color the view already had.
        switch (status) {
            case "103": //待接诊
                textView.setText(R.string.status_wait_visit);
                textView.setTextColor(context.getResources().getColor(com.th.supcom.hlwyy.lib.R.color.colorPrimary, null));
                break;
            case "105": //已接诊
                textView.setText(R.string.status_visited);
                textView.setTextColor(context.getResources().getColor(R.color.colorVisited, null));
                break;
            case "205": //退号
                textView.setText(R.string.status_canceled_visit);
                textView.setTextColor(context.getResources().getColor(R.color.colorCancelVisit, null));
                break;
            case "301": //过号
                textView.setText(R.string.status_pass_visit);
                textView.setTextColor(context.getResources().getColor(R.color.colorPassVisited, null));
                break;
        }
    }

    private String formatGender(String gender) {
        // Delegates to GenderFormatUtil with this adapter's context.
        return GenderFormatUtil.formatGender(context, gender);
    }

    /**
     * Called from a row's text summary link with that row's visit.
     */
    public interface OnTxtPicVisitClickListener {

        void onTxtPicVisitClick(VisitEntity visit);
    }

    /**
     * Receives the FunctionLocalRes entry chosen by the button's index, together with the row's
     * visit.
     */
    public interface OnFunctionItemClickListener {

        void onFunctionClick(FunctionLocalRes.FunctionBean bean, VisitEntity visit);
    }
}
