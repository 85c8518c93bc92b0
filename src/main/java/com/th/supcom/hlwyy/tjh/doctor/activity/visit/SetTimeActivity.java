/*
 * Lets the user pick a start day and an end day for a query range, and hands both back to the
 * caller as millisecond extras. initView loads the incoming range, shows it as yyyy-MM-dd text and
 * wires the taps. A tap sets clickIndex and opens a DatePickerDialog, whose result arrives in
 * onDateSet. onDateSet checks the picked day against the other end with getDifferMonth and a
 * day-of-month test, and changes the text and field only when the day passes. Confirm returns the
 * current pair with RESULT_OK.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.commons.DropDownListData;
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetTimeActivity extends BaseTitleActivity implements DatePickerDialog.OnDateSetListener  {

    @BindView(R.id.text_start_time)
    TextView textStartTime;
    @BindView(R.id.layout_start_time)
    RelativeLayout layoutStartTime;
    @BindView(R.id.text_end_time)
    TextView textEndTime;
    @BindView(R.id.layout_end_time)
    RelativeLayout layoutEndTime;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;

    /**
     * Range bounds in epoch milliseconds; an accepted start is its day's midnight.
     */
    private long startTime;
    private long endTime;
    /**
     * Which field the open picker edits: 0 is start, 1 is end, and -1 means no tap yet. onDateSet
     * reads it because both pickers report to this same listener.
     */
    private int clickIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time);
        ButterKnife.bind(this);

        initView();

    }

    /**
     * Counts calendar months by month number only and ignores the day; callers first make sure the
     * start is not after the end. In the same year it is the month gap. Across years it adds the
     * months left after the start month, the end month's number and twelve for each whole year
     * between. For example, November to February of the next year gives 1 + 2 + 0 = 3.
     */
    private long getDifferMonth(Date dateStart, Date dateEnd){
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(dateStart);
        endCalendar.setTime(dateEnd);
        int year1=startCalendar.get(Calendar.YEAR);
        int year2=endCalendar.get(Calendar.YEAR);
        int month = 0;
        if(year1==year2)
        {//同一年
            int month1=startCalendar.get(Calendar.MONTH);
            int month2=endCalendar.get(Calendar.MONTH);
            month=Math.abs(month2-month1);

        }
        else
        {//不同年
            int month1=12-(startCalendar.get(Calendar.MONTH)+1);
            int month2=endCalendar.get(Calendar.MONTH)+1;
            month=month1+month2+Math.abs(year2-year1-1)*12;
        }
        return month;
    }


    private void initView(){
        setTitle(getResources().getString(R.string.set_time));
        // A missing start extra reads as 0 and switches both bounds to defaults, so a passed end
        // is used only when a start was passed too.
        startTime = getIntent().getLongExtra("startTime", 0L);
        endTime = getIntent().getLongExtra("endTime", 0L);
        if (startTime == 0)  {
            startTime = DropDownListData.getCurrentDay();
            endTime = System.currentTimeMillis();
        }
        textStartTime.setText(DateUtils.millis2String(startTime, new SimpleDateFormat("yyyy-MM-dd")));
        textEndTime.setText(DateUtils.millis2String(endTime, new SimpleDateFormat("yyyy-MM-dd")));


        textStartTime.setOnClickListener(v -> {
            clickIndex = 0;
            createDatePicker(startTime);
        });

        textEndTime.setOnClickListener(v -> {
            clickIndex = 1;
            createDatePicker(endTime);
        });

        btnConfirm.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Opens a picker set to the day of time. DatePickerDialog takes a zero-based month, so the
     * month is lowered by one first.
     */
    private void createDatePicker(long time){
        Date date = DateUtils.millis2Date(time);

        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);
        int day = DateUtils.getDay(date);
        month = month - 1;
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        datePickerDialog.show();
    }


    @Override
    public void onDateSet( DatePicker view, int year, int month, int dayOfMonth) {
         // The picker's month is zero-based; after adding one, month and day are zero-padded so
         // showDay parses with the yyyy-MM-dd pattern.
         month = month + 1;
        String monthStr = month < 10 ? "0" + month : "" + month;
        String dayOfMonthStr = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
        String showDay = year+"-"+monthStr+"-"+dayOfMonthStr;
        if (clickIndex == 0){
            long startTemp = DateUtils.string2Millis(showDay, new SimpleDateFormat("yyyy-MM-dd"));
            if (startTemp > endTime){
                ToastUtils.error("起始日期不能大于结束日期");
                return;
            }
            long monthLength = getDifferMonth(DateUtils.millis2Date(startTemp), DateUtils.millis2Date(endTime));
            if (monthLength > 3){
                ToastUtils.error("查询时间范围不能大于3个月");
                return;
            }else if (monthLength == 3){
                String tempDay = DateUtils.millis2String(endTime, new SimpleDateFormat("dd"));
                int tempDayInt = Integer.parseInt(tempDay);
                if (dayOfMonth < tempDayInt){
                    ToastUtils.error("查询时间范围不能大于3个月");
                    return;
                }
            }
            textStartTime.setText(showDay);
            startTime  = startTemp;
        }

        if (clickIndex == 1){
            long today = System.currentTimeMillis();
            // Formatting and re-parsing with the day pattern cuts now to today's midnight, so
            // today can be picked but later days cannot.
            today = DateUtils.string2Millis(DateUtils.millis2String(today, new SimpleDateFormat("yyyy-MM-dd")), new SimpleDateFormat("yyyy-MM-dd"));

            long endTemp = DateUtils.string2Millis(showDay, new SimpleDateFormat("yyyy-MM-dd"));
            if (endTemp > today){
                ToastUtils.error("结束日期不能大于当前日期");
                return;
            }
            if (endTemp < startTime){
                ToastUtils.error("结束日期不能小于起始日期");
                return;
            }
            long monthLength = getDifferMonth(DateUtils.millis2Date(startTime), DateUtils.millis2Date(endTemp));
            if (monthLength > 3){
                ToastUtils.error("查询时间范围不能大于3个月");
                return;
            }else if (monthLength == 3){
                String tempStart = DateUtils.millis2String(startTime, new SimpleDateFormat("dd"));
                int tempDayInt = Integer.parseInt(tempStart);
                if (tempDayInt < dayOfMonth){
                    ToastUtils.error("查询时间范围不能大于3个月");
                    return;
                }
            }
            textEndTime.setText(showDay);
            // The end is stored as the picked day's midnight plus oneDay() less 1000 ms, so the
            // range reaches into the picked day instead of stopping at its start.
            this.endTime =  endTemp + DropDownListData.oneDay() - 1000;
        }

    }




}
