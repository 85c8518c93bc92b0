// Stand-in for XUI's TimePickerType: which fields the time picker shows.
package com.xuexiang.xui.widget.picker.widget.configure;

public enum TimePickerType {
    /** year, month, day */
    DEFAULT(new boolean[]{true, true, true, false, false, false}),
    /** year, month, day, hour, minute, second */
    ALL(new boolean[]{true, true, true, true, true, true}),
    /** year, month, day */
    DATE(new boolean[]{true, true, true, false, false, false}),
    /** hour, minute, second */
    TIME(new boolean[]{false, false, false, true, true, true});

    private final boolean[] mType;

    TimePickerType(boolean[] type) {
        mType = type;
    }

    /**
     * Flags for year, month, day, hour, minute, second.
     */
    public boolean[] getType() {
        return mType.clone();
    }
}
