package com.th.supcom.hlwyy.tjh.doctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class SexyFormatUtil {

    public static String formatSexy(Context context, String sexy) {
        if (TextUtils.isEmpty(sexy)) {
            return context.getResources().getString(R.string.unknown_sexy);
        }
        if (sexy.equals("1")) {
            return context.getResources().getString(R.string.male);
        } else if (sexy.equals("2")) {
            return context.getResources().getString(R.string.female);
        } else {
            return context.getResources().getString(R.string.unknown_sexy);
        }
    }

}
