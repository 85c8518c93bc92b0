// Stand-in for XUI's DropDownMenu: a row of tabs over a content view; a tab opens its popup view over the content.
package com.xuexiang.xui.widget.spinner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    private static final int COLOR_TAB = Color.parseColor("#333333");
    private static final int COLOR_TAB_SELECTED = Color.parseColor("#1E88E5");

    private final LinearLayout mTabMenuView;
    private final FrameLayout mContainerView;
    private final FrameLayout mPopupMenuViews;
    private final View mMaskView;
    /**
     * Index of the open tab, -1 when closed.
     */
    private int mCurrentTabPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        // attrs goes only to LinearLayout, and the tab, divider and mask colors and the sizes
        // below are fixed. XUI's DropDownMenu, by contrast, reads its own styling attributes for
        // these from the layout.
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = (int) (44 * getResources().getDisplayMetrics().density);

        mTabMenuView = new LinearLayout(context);
        mTabMenuView.setOrientation(HORIZONTAL);
        mTabMenuView.setBackgroundColor(Color.WHITE);
        addView(mTabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        View underLine = new View(context);
        underLine.setBackgroundColor(Color.parseColor("#E0E0E0"));
        addView(underLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        mContainerView = new FrameLayout(context);
        addView(mContainerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mMaskView = new View(context);
        mMaskView.setBackgroundColor(Color.parseColor("#88888888"));
        mMaskView.setVisibility(GONE);
        mMaskView.setOnClickListener(v -> closeMenu());

        mPopupMenuViews = new FrameLayout(context);
        mPopupMenuViews.setBackgroundColor(Color.WHITE);
        mPopupMenuViews.setVisibility(GONE);
    }

    /**
     * The i-th popup view belongs to the i-th tab.
     */
    public void setDropDownMenu(String[] tabTexts, List<View> popupViews, View contentView) {
        mTabMenuView.removeAllViews();
        mContainerView.removeAllViews();
        mPopupMenuViews.removeAllViews();
        for (int i = 0; i < tabTexts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts[i]);
            tab.setTextColor(COLOR_TAB);
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setOnClickListener(v -> switchMenu(position));
            mTabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        for (View popupView : popupViews) {
            popupView.setVisibility(GONE);
            mPopupMenuViews.addView(popupView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mContainerView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainerView.addView(mMaskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainerView.addView(mPopupMenuViews, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCurrentTabPosition = -1;
    }

    /**
     * Opens the tab's popup, or closes it when that tab is already open.
     */
    private void switchMenu(int position) {
        if (mCurrentTabPosition == position) {
            closeMenu();
            return;
        }
        for (int i = 0; i < mTabMenuView.getChildCount(); i++) {
            boolean open = i == position;
            ((TextView) mTabMenuView.getChildAt(i)).setTextColor(open ? COLOR_TAB_SELECTED : COLOR_TAB);
            mPopupMenuViews.getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        mPopupMenuViews.setVisibility(VISIBLE);
        mMaskView.setVisibility(VISIBLE);
        mCurrentTabPosition = position;
    }

    /**
     * Relabels the open tab; does nothing while the menu is closed.
     */
    public void setTabMenuText(String text) {
        if (mCurrentTabPosition != -1) {
            ((TextView) mTabMenuView.getChildAt(mCurrentTabPosition)).setText(text);
        }
    }

    public void closeMenu() {
        if (mCurrentTabPosition == -1) {
            return;
        }
        ((TextView) mTabMenuView.getChildAt(mCurrentTabPosition)).setTextColor(COLOR_TAB);
        mPopupMenuViews.setVisibility(GONE);
        mMaskView.setVisibility(GONE);
        mCurrentTabPosition = -1;
    }

    public boolean isShowing() {
        return mCurrentTabPosition != -1;
    }
}
