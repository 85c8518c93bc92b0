// Stand-in for XUI's ResUtils: resource look-ups through the XUI context.
package com.xuexiang.xui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.xuexiang.xui.XUI;

public final class ResUtils {

    private ResUtils() {
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(XUI.getContext(), colorRes);
    }

    public static Drawable getVectorDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
