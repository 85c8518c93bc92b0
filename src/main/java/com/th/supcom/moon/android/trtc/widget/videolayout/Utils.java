/*
 * Builds lists of RelativeLayout.LayoutParams for placing video views. It converts fixed dp sizes
 * to pixels with dip2px and combines them with the screen size passed in pixels.
 * initFloatParamList returns one full-size entry followed by six small tiles in two columns.
 * initGrid4Param and initGrid9Param split the screen into equal 2x2 and 3x3 cells in row-major
 * order, so the slot a view gets depends on its index in the returned list.
 */
package com.th.supcom.moon.android.trtc.widget.videolayout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class Utils {

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so positive results
     * round to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dipValue){
        float scalce = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue *  scalce + 0.5f);
    }

    /**
     * Index 0 fills the parent. Indexes 1 to 3 form the right-hand column and 4 to 6 the left-hand
     * column, each ordered from the bottom tile upward. Tiles are placed only by leftMargin and
     * topMargin from the parent's top-left, so screenWidth and screenHeight must match the
     * parent's size in pixels.
     */
    public static ArrayList<RelativeLayout.LayoutParams> initFloatParamList(Context context, int screenWidth, int screenHeight) {
        //布局参数列表
        ArrayList<RelativeLayout.LayoutParams> paramList = new ArrayList<RelativeLayout.LayoutParams>();

        //创建主Render参数列表
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        //将主Render参数插入列表
        paramList.add(mainParams);


        //参数控制
        int HORIZONTAL_MARGIN = 10;
        int RIGHT_MARGIN = 15;
        int VIEW_WIDTH = 120;
        int VIEW_HEIGTH = 180;
        int BOTTOM_MARGIN = 50;

        int horizontalMargin = dip2px(context, HORIZONTAL_MARGIN);
        int rightMargin = dip2px(context, RIGHT_MARGIN);
        int viewWidth = dip2px(context, VIEW_WIDTH);
        int viewHeigth = dip2px(context, VIEW_HEIGTH);
        int bottomMargin = dip2px(context, BOTTOM_MARGIN);


        //右边参数创建
        for(int i = 0; i < 3; i++) {
            RelativeLayout.LayoutParams smallParams = new RelativeLayout.LayoutParams(viewWidth, viewHeigth);
            // At density 2 on a 1080-wide screen (inset 30, width 240), the tile starts at x =
            // 810, leaving 30 px on the right.
            smallParams.leftMargin = screenWidth - rightMargin -viewWidth;
            // Tile i sits bottomMargin plus (i + 1) gaps plus i tile heights above the bottom
            // edge. At density 2 on a 1920-tall screen (gap 20, bottom 100, height 360), the tops
            // are 1440, 1060 and 680, each 380 px apart. On a short screen this value can go below
            // zero.
            smallParams.topMargin = screenHeight - (horizontalMargin * (1 + i) + bottomMargin + i * viewHeigth) - viewHeigth;
            paramList.add(smallParams);
        }

        //左边参数
        for(int i = 0; i < 3; i++) {
            RelativeLayout.LayoutParams smallParams = new RelativeLayout.LayoutParams(viewWidth, viewHeigth);
            smallParams.leftMargin = rightMargin;
            smallParams.topMargin = screenHeight - (horizontalMargin * (1 + i) + bottomMargin + i * viewHeigth) - viewHeigth;
            paramList.add(smallParams);
        }

        return paramList;
    }

    /**
     * Returns four equal cells in the order top-left, top-right, bottom-left, bottom-right. Each
     * cell is pinned to its corner with alignment rules, so its margins count from the parent's
     * edges.
     */
    public static ArrayList<RelativeLayout.LayoutParams> initGrid4Param(Context context, int screenWidth, int screenHeight) {
        int HORIZONTAL_MARGIN = 10;
        int BOTTOM_MARGIN = 50;

        int horizontalMargin = dip2px(context, HORIZONTAL_MARGIN);
        int bottomMargin = dip2px(context, BOTTOM_MARGIN);


        ArrayList<RelativeLayout.LayoutParams> RenderParamList = new ArrayList<RelativeLayout.LayoutParams>();

        // Integer division drops any remainder. At density 2 on a 1080x1920 screen, each cell is
        // (1080 - 40) / 2 = 520 wide and (1920 - 40 - 100) / 2 = 890 tall.
        int VIEW_WIDTH = (screenWidth - 2 * horizontalMargin) / 2;
        int VIEW_HEIGTH = (screenHeight - 2 * horizontalMargin - bottomMargin) / 2;

        //根据屏幕大小创建四宫格尺寸
        RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams.topMargin = horizontalMargin;
        chatParams.leftMargin = horizontalMargin;
        RenderParamList.add(chatParams);


        RelativeLayout.LayoutParams chatParams2 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams2.topMargin = horizontalMargin;
        chatParams2.rightMargin = horizontalMargin;
        RenderParamList.add(chatParams2);


        RelativeLayout.LayoutParams chatParams3 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatParams3.bottomMargin = bottomMargin + horizontalMargin;
        chatParams3.leftMargin = horizontalMargin;
        RenderParamList.add(chatParams3);


        RelativeLayout.LayoutParams chatParams4 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatParams4.bottomMargin = bottomMargin + horizontalMargin;
        chatParams4.rightMargin = horizontalMargin;
        RenderParamList.add(chatParams4);

        return RenderParamList;
    }


    /**
     * Returns nine equal cells row by row, left to right. The side columns are pinned to the
     * parent edges with the gap as margin. The middle column uses CENTER_HORIZONTAL and gets no
     * horizontal margin.
     */
    public static ArrayList<RelativeLayout.LayoutParams> initGrid9Param(Context context, int screenWidth, int screenHeight) {
        int HORIZONTAL_MARGIN = 10;
        int BOTTOM_MARGIN = 50;

        int horizontalMargin = dip2px(context, HORIZONTAL_MARGIN);
        int bottomMargin = dip2px(context, BOTTOM_MARGIN);


        ArrayList<RelativeLayout.LayoutParams> RenderParamList = new ArrayList<RelativeLayout.LayoutParams>();

        // At density 2 on a 1080x1920 screen, each cell is 1040 / 3 = 346 px wide and 1780 / 3 =
        // 593 px tall.
        int VIEW_WIDTH = (screenWidth - 2 * horizontalMargin) / 3;
        int VIEW_HEIGTH = (screenHeight - 2 * horizontalMargin - bottomMargin) / 3;

        //根据屏幕大小创建九宫格尺寸
        RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams.topMargin = horizontalMargin;
        chatParams.leftMargin = horizontalMargin;
        RenderParamList.add(chatParams);


        RelativeLayout.LayoutParams chatParams1 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        chatParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams1.topMargin = horizontalMargin;
        RenderParamList.add(chatParams1);


        RelativeLayout.LayoutParams chatParams2 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams2.topMargin = horizontalMargin;
        chatParams2.rightMargin = horizontalMargin;
        RenderParamList.add(chatParams2);


        RelativeLayout.LayoutParams chatParams3 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatParams3.leftMargin = horizontalMargin;
        // The middle row is offset by one gap plus one cell height, so it starts directly under
        // the top row with no gap between them.
        chatParams3.topMargin = horizontalMargin + VIEW_HEIGTH;
        RenderParamList.add(chatParams3);

        RelativeLayout.LayoutParams chatParams4 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This cell has no vertical rule, so RelativeLayout lays it out from the parent's top and
        // the top margin alone puts it in the middle row.
        chatParams4.topMargin = horizontalMargin + VIEW_HEIGTH;
        RenderParamList.add(chatParams4);

        RelativeLayout.LayoutParams chatParams5 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chatParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatParams5.topMargin = horizontalMargin + VIEW_HEIGTH;
        chatParams5.rightMargin = horizontalMargin;
        RenderParamList.add(chatParams5);

        RelativeLayout.LayoutParams chatParams6 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom row is anchored to the parent's bottom rather than stacked from the top, so
        // the 0 to 2 px left over by the division ends up between the middle and bottom rows.
        chatParams6.bottomMargin = bottomMargin + horizontalMargin;
        chatParams6.leftMargin = horizontalMargin;
        RenderParamList.add(chatParams6);

        RelativeLayout.LayoutParams chatParams7 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        chatParams7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatParams7.bottomMargin = bottomMargin + horizontalMargin;
        RenderParamList.add(chatParams7);

        RelativeLayout.LayoutParams chatParams8 = new RelativeLayout.LayoutParams(VIEW_WIDTH, VIEW_HEIGTH);
        chatParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatParams8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatParams8.bottomMargin = bottomMargin + horizontalMargin;
        chatParams8.rightMargin = horizontalMargin;
        RenderParamList.add(chatParams8);

        return RenderParamList;
    }

}
