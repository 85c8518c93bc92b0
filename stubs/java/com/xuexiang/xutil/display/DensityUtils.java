// Stand-in for XUtil's DensityUtils: dp to px.
package com.xuexiang.xutil.display;

import com.xuexiang.xutil.XUtil;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dip2px(float dpValue) {
        float scale = XUtil.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
