/*
 * Builds a full-screen popup with a dimmed background for choosing a department. It shows two
 * lists: recently used departments, from a caller-owned adapter, and all of the user's
 * departments, from an adapter built here over deptList. Picking a row in either list dismisses
 * the popup and passes that department to the listener. Tapping the blank area or the back button
 * only dismisses it. The caller shows the returned window.
 */
package com.th.supcom.hlwyy.tjh.doctor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.DeptDropDownAdapter;
import com.th.supcom.hlwyy.tjh.doctor.adapter.RecentUseDeptAdapter;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;

import java.util.List;

public class DeptPopupWindow {

    /**
     * The recent-list adapter is supplied by the caller, so the caller keeps control of its
     * contents; its getItem must return a DeptListBean for the listener call.
     */
    public static PopupWindow create(Context context, List<LoginResponseBody.DeptListBean> deptList, RecentUseDeptAdapter recentUseDeptAdapter, OnDropListItemListener onDropListItemListener) {
        View popupView = LayoutInflater.from(context).inflate(
                R.layout.popup_dept_list, null);
        // Fills the whole screen and is focusable, so it takes key events while shown.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Lets the popup and its lists receive touches.
        popupWindow.setTouchable(true);
        // 设置PopupWindow的背景，这是必须要设置的，否则点击外部区域无法使PopuWindow消失，
        // 所以我们点击空白区域允许消失的代码才起作用
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // Because the popup covers the whole screen, taps outside the lists land on this root
        // layout and close it.
        LinearLayout layout = popupView.findViewById(R.id.layout_popup_dept);
        ImageButton btnBack = popupView.findViewById(R.id.btn_back);
        TextView tvTitle = popupView.findViewById(R.id.tv_title);

        //点击空白处关闭，返回键关闭
        layout.setOnClickListener((v) -> popupWindow.dismiss());
        // The header back button also just closes the popup without reporting a selection.
        btnBack.setOnClickListener((v) -> popupWindow.dismiss());

        // Recently used departments, shown through the caller's adapter.
        ListView recentUseDeptList = popupView.findViewById(R.id.popup_history_list_dept);
        // All of the user's departments, shown through an adapter built from deptList below.
        ListView deptListView = popupView.findViewById(R.id.popup_list_dept);

        //设置最近使用科室选项
        recentUseDeptList.setAdapter(recentUseDeptAdapter);
        recentUseDeptList.setOnItemClickListener((parent, view, position, id) -> {
            // Dismisses before calling back, as the full-list handler does.
            popupWindow.dismiss();
            onDropListItemListener.onDropListItemClick(recentUseDeptAdapter.getItem(position));
        });

        //设置使用人员所有科室选项
        DeptDropDownAdapter deptDropDownAdapter = new DeptDropDownAdapter(context, deptList);
        // Built per popup from deptList; the list's positions follow this adapter's order.
        deptListView.setAdapter(deptDropDownAdapter);
        deptListView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            // The clicked row's department is taken from the same adapter that rendered it.
            onDropListItemListener.onDropListItemClick(deptDropDownAdapter.getItem(position));
        });
        return popupWindow;
    }




    /**
     * Receives the department picked from either list.
     */
    public interface OnDropListItemListener {
        void onDropListItemClick(LoginResponseBody.DeptListBean deptListBean);
    }
}
