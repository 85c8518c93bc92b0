/*
 * Shows the doctor's own visit records as a list under a three-tab drop-down menu that filters by
 * visit status, visit way and visit time, with a text box for a name or number. Every filter
 * change, search button press or IME search action runs doSearch. doSearch reads the selected item
 * of each of the three adapters and the search text, then asks VisitController for the records.
 * The callback refreshes the list and shows the record count in the title. The last visit-time
 * item opens SetTimeActivity, and the range it returns is written into that item before the search
 * runs again.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.DropDownListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.adapter.VisitRecordAdapter;
import com.th.supcom.hlwyy.tjh.doctor.commons.DropDownListData;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.xuexiang.xui.widget.spinner.DropDownMenu;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的就诊记录
 */
public class VisitRecordActivity extends BaseTitleActivity {

    /**
     * The request code that onActivityResult uses to recognise the reply from SetTimeActivity.
     */
    private static final int REQUEST_SET_TIME = 102;
    @BindView(R.id.cl_container)
    ConstraintLayout clContainer;
    @BindView(R.id.text_current_dept)
    TextView textCurrentDept;
    @BindView(R.id.et_search_record)
    EditText etSearchRecord;
    @BindView(R.id.btn_search)
    TextView btnSearch;
    //就诊状态列表
    private DropDownListAdapter visitStatusAdapter;
    //就诊方式
    private DropDownListAdapter visitWayAdapter;
    //就诊时间
    private DropDownListAdapter visitTimeAdapter;
    //我的就诊记录列表
    private VisitRecordAdapter visitRecordAdapter;
    /**
     * Starting tab labels, in the same order as the popup views added in initView: status, way,
     * time.
     */
    private String[] mHeaders = {"全部", "全部", "今天"};
    private List<View> mPopupViews = new ArrayList<>();
    @BindView(R.id.ddm_content)
    DropDownMenu mDropDownMenu;
    private VisitController visitController = Controllers.get(VisitController.class);
    private AccountController accountController = Controllers.get(AccountController.class);
    private String patientName;
    /**
     * The custom time range, 0 until SetTimeActivity first returns one; it is sent back to that
     * screen as its starting values.
     */
    private long start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_record);
        ButterKnife.bind(this);
        // initView must run before initData, because initData selects items in adapters that
        // initView creates.
        initView();
        initData();

    }

    private void initView() {
        setTitle(getResources().getString(R.string.my_visit_record));
        // The dept line assumes there is a logged-in account; it is read twice, once for the
        // hospital name and once for the dept name.
        textCurrentDept.setText(accountController.getCurrentAccount().hospitalName + "-" + accountController.getCurrentAccount().deptName);
        btnSearch.setOnClickListener((View v) -> {
            doSearch();
        });
        etSearchRecord.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
            }
            // Returning false leaves the keyboard's own handling of the action in place after the
            // search starts.
            return false;
        });
        ListView visitStatusList = new ListView(this);
        visitStatusAdapter = new DropDownListAdapter(this, DropDownListData.initVisitStatus());
        visitStatusList.setDividerHeight(0);
        visitStatusList.setAdapter(visitStatusAdapter);

        ListView visitWayList = new ListView(this);
        visitWayList.setDividerHeight(0);
        visitWayAdapter = new DropDownListAdapter(this, DropDownListData.initVisitWay());
        visitWayList.setAdapter(visitWayAdapter);

        ListView visitTimeList = new ListView(this);
        visitTimeList.setDividerHeight(0);
        visitTimeAdapter = new DropDownListAdapter(this, DropDownListData.initVisitTime());
        visitTimeList.setAdapter(visitTimeAdapter);


        // The order of these adds must match mHeaders, because the menu pairs each header with the
        // popup at the same index.
        mPopupViews.add(visitStatusList);
        mPopupViews.add(visitWayList);
        mPopupViews.add(visitTimeList);

        visitStatusList.setOnItemClickListener((parent, adapterView, position, id) -> {
            visitStatusAdapter.setSelectPosition(position);
            // The tab label comes from a newly built status list, so it is only right while that
            // list has the same order as the adapter's data.
            mDropDownMenu.setTabMenuText(DropDownListData.initVisitStatus().get(position).name);
            mDropDownMenu.closeMenu();
            doSearch();

        });
        visitWayList.setOnItemClickListener((parent, adapterView, position, id) -> {
            visitWayAdapter.setSelectPosition(position);
            mDropDownMenu.setTabMenuText(DropDownListData.initVisitWay().get(position).name);
            mDropDownMenu.closeMenu();
            doSearch();
        });

        visitTimeList.setOnItemClickListener((parent, adapterView, position, id) -> {
            // Picking the last time item does not select it yet: selection, relabelling and
            // searching wait until onActivityResult gets RESULT_OK.
            if (position == visitTimeAdapter.getCount() - 1) {
                Intent i = new Intent(VisitRecordActivity.this, SetTimeActivity.class);
                i.putExtra("startTime", start);
                i.putExtra("endTime", end);
                startActivityForResult(i, REQUEST_SET_TIME);
            } else {
                visitTimeAdapter.setSelectPosition(position);
                mDropDownMenu.setTabMenuText(visitTimeAdapter.getItem(position).name);
                mDropDownMenu.closeMenu();
                doSearch();
            }

        });
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // About 100dp of bottom padding, converted to pixels, so the last rows can scroll up from
        // under anything overlaying the bottom of the screen.
        recyclerView.setPadding(0, 0, 0, DensityUtils.dip2px(100));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        visitRecordAdapter = new VisitRecordAdapter(this);
        recyclerView.setAdapter(visitRecordAdapter);
        // Gives the menu three headers, three popups and the record list as its content area below
        // the tabs.
        mDropDownMenu.setDropDownMenu(mHeaders, mPopupViews, recyclerView);

    }

    private void initData() {
        // Position 0 is selected in each filter so that getSelectItem has a value on the first
        // search, matching the starting labels in mHeaders.
        visitStatusAdapter.setSelectPosition(0);
        visitWayAdapter.setSelectPosition(0);
        visitTimeAdapter.setSelectPosition(0);
        doSearch();
    }

    private void doSearch() {

        String key = etSearchRecord.getText().toString().trim();
        String name, id;
        // "[0-9]*" also matches an empty string, so an empty box searches with both name and id
        // empty. For example, "123" is sent as the id and "abc1" as the name.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(key);
        if (isNum.matches()) {
            name = "";
            id = key;
        } else {
            name = key;
            id = "";
        }

        getMyVisitRecord(name, id,
                visitTimeAdapter.getSelectItem().startTime,
                visitTimeAdapter.getSelectItem().endTime,
                visitWayAdapter.getSelectItem().value,
                visitStatusAdapter.getSelectItem().value);
    }


    /**
     * A null or empty result resets the title to "(0)" and clears the list; a non-"0" code leaves
     * the list as it is and shows desc in a toast.
     */
    private void getMyVisitRecord(String lastName, String lastNo, Long hosDateStart, Long hosDateEnd, String hosTimeIndex, String emrToKenStatus) {
        visitController.getMyVisitRecord(lastName, lastNo, hosDateStart, hosDateEnd, hosTimeIndex, emrToKenStatus, (code, desc, data) -> {
            if (code.equals("0")) {
                if (!CollectionUtils.isEmpty(data)) {
                    // For example, 5 records give the title text followed by "(5)".
                    setTitle(getResources().getString(R.string.my_visit_record) + "(" + data.size() + ")");
                    visitRecordAdapter.refresh(data);
                } else {
                    setTitle(getResources().getString(R.string.my_visit_record) + "(0" + ")");

                    visitRecordAdapter.clear();
                }

            } else {
                ToastUtils.error(desc);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SET_TIME) {
                // A reply with no Intent still selects the last item and searches again, using
                // whatever times that item already had.
                if (data != null) {
                    // A missing extra falls back to 0.
                    start = data.getLongExtra("startTime", 0);
                    end = data.getLongExtra("endTime", 0);
                    Log.i("my time","startTime==="+start+" endTime="+end);
                    // The range is stored in the adapter's last item, because doSearch reads the
                    // times only from the selected item.
                    visitTimeAdapter.getItem(visitTimeAdapter.getCount() - 1).startTime = start;
                    visitTimeAdapter.getItem(visitTimeAdapter.getCount() - 1).endTime = end;
                }
                visitTimeAdapter.setSelectPosition(visitTimeAdapter.getCount() - 1);
                mDropDownMenu.setTabMenuText(visitTimeAdapter.getItem(visitTimeAdapter.getCount() - 1).name);
                mDropDownMenu.closeMenu();
                doSearch();
            }
        }
    }
}
