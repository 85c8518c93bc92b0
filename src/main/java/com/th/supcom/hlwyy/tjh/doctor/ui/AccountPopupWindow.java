/*
 * Builds a focusable, wrap-content popup that lists local accounts. Picking a row closes the popup
 * and reports that row's account to the caller's listener. The caller positions and shows the
 * returned window.
 */
package com.th.supcom.hlwyy.tjh.doctor.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.AccountListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;

import java.util.List;

public class AccountPopupWindow {

    /**
     * Returns the popup without showing it; the listener must be non-null because it is called on
     * every row click.
     */
    public static PopupWindow create(Context context, List<LocalAccountInfo> accountList, OnAccountItemListener onAccountItemListener) {
        View popupView = LayoutInflater.from(context).inflate(
                R.layout.popup_account_list, null);
        //最后的false表示没有焦点，而我们在PopupWindow中如果要使用EditText，就需要把这个焦点设置为true
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the focusable constructor flag, the popup takes touches and key events
        // while shown.
        popupWindow.setTouchable(true);

        // 设置PopupWindow的背景，这是必须要设置的，否则点击外部区域无法使PopuWindow消失，
        // 所以我们点击空白区域允许消失的代码才起作用
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(false);

        // The list lives inside the inflated popup layout, so this lookup only works on popupView.
        ListView accountListView = popupView.findViewById(R.id.list_account);
        // A fresh adapter per popup; rows come from whatever this adapter holds.
        AccountListAdapter accountListAdapter = new AccountListAdapter(context);
        accountListView.setAdapter(accountListAdapter);
        accountListView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing before the callback lets the listener open other UI without the popup
            // still on screen.
            popupWindow.dismiss();
            // The account is read from the adapter at the clicked position, so the clicked row and
            // the reported item always match.
            onAccountItemListener.onAccountClick(accountListAdapter.getItem(position));
        });
        return popupWindow;
    }

    /**
     * Receives the account the user picked.
     */
    public interface OnAccountItemListener {
        void onAccountClick(LocalAccountInfo accountInfo);
    }
}
