/*
 * Lists past visits, one row per VisitEntity, with patient info, registration time, visit way and
 * status. Three buttons on each row open a page in DefaultWebActivity, each passing the row's
 * visit under the key "selectedVisit" and a URL made of GlobalConfig's page base plus a fixed
 * path. The context must be an Activity, because each click casts it to one.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.utils.GenderFormatUtil;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 就诊记录适配器
 */
public class VisitRecordAdapter extends BaseRecyclerAdapter<VisitEntity> {

    /**
     * Must be an Activity: the button clicks cast it, and any other context throws
     * ClassCastException on click.
     */
    private Context context;

    public VisitRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_visit_record;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, VisitEntity item) {
        holder.text(R.id.text_patient_info, item.patientName + "-" + formatGender(item.patientGender) + "-" + item.patientAgeString);
        holder.text(R.id.text_patient_cardno, context.getResources().getString(R.string.number_format, item.hisPatientId));
        // Registration time here is shown only to the minute.
        holder.text(R.id.text_visit_time, DateUtils.date2String(item.registeringTime, new SimpleDateFormat("yyyy-MM-dd HH:mm")));

        // Visit way "1" is video and hides the second row of buttons; "2" is picture and text and
        // shows it. Any other value leaves the type text and visibility as the recycled row had
        // them, and a null value throws.
        if (item.visitWay.equals("1")) {
            holder.text(R.id.text_source_type, context.getResources().getString(R.string.video_visit));
            holder.visible(R.id.middle_line, View.GONE);
            holder.visible(R.id.layout_second_row, View.GONE);
        } else if (item.visitWay.equals("2")) {
            holder.text(R.id.text_source_type, context.getResources().getString(R.string.pic_visit));
            holder.visible(R.id.middle_line, View.VISIBLE);
            holder.visible(R.id.layout_second_row, View.VISIBLE);
        }

        // Only statuses "104" and "105" are recognized; others keep the previous text and color.
        formatVisitStatus(item.visitStatus, holder.getTextView(R.id.visit_status));

        // Each handler is set again on bind so it captures this row's visit. The three buttons
        // differ only in the page path appended to the base.
        holder.click(R.id.btn_view_txt_pic, v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("selectedVisit", item);
            DefaultWebActivity.open((Activity) context, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/pre-diagnosis", params);
        });

        holder.click(R.id.btn_diagnose_advice, v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("selectedVisit", item);
            DefaultWebActivity.open((Activity) context, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/medical-order-home.html#/diagnose-order-record", params);
        });

        holder.click(R.id.btn_pic_text_record, v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("selectedVisit", item);
            DefaultWebActivity.open((Activity) context, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/visit-detail", params);

        });
    }

    /**
     * 获取就诊时段名称
     */
    private String formatPeriod(String periodCode) {
        // Codes "1" to "4" give their period label, any other code gives an empty string, and a
        // null code throws.
        switch (periodCode) {
            case "1":
                return "全天";
            case "2":
                return "上午";
            case "3":
                return "下午";
            case "4":
                return "晚上";
        }
        return "";
    }

    /**
     * 设置就诊状态和颜色
     */
    private void formatVisitStatus(String status, TextView textView) {
        // Unmatched statuses leave the view unchanged, and a null status throws.
        switch (status) {
            case "104": //接诊中
                textView.setText(R.string.status_visiting);
                textView.setTextColor(context.getResources().getColor(R.color.colorRed, null));
                break;
            case "105": //已接诊
                textView.setText(R.string.status_visited);
                textView.setTextColor(context.getResources().getColor(R.color.colorVisited, null));
                break;
        }
    }

    private String formatGender(String gender) {
        // Delegates to GenderFormatUtil with this adapter's context.
        return GenderFormatUtil.formatGender(context, gender);
    }
}
