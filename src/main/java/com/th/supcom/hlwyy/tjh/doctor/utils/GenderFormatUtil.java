/*
 * Maps a gender code to a localized label: "1" is male, "2" is female, and null, empty or any
 * other value is unknown.
 */
package com.th.supcom.hlwyy.tjh.doctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class GenderFormatUtil {

    public static String formatGender(Context context, String gender) {
        if (TextUtils.isEmpty(gender)) {
            return context.getResources().getString(R.string.unknown_sexy);
        }
        // The comparison is exact, so " 1" or "01" gives the unknown label.
        if (gender.equals("1")) {
            return context.getResources().getString(R.string.male);
        } else if (gender.equals("2")) {
            return context.getResources().getString(R.string.female);
        } else {
            return context.getResources().getString(R.string.unknown_sexy);
        }
    }

}
