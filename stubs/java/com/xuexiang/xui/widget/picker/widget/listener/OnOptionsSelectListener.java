// Stand-in for XUI's options picker confirm listener.
package com.xuexiang.xui.widget.picker.widget.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * options2 and options3 are always -1 (one column only); the return value is not used.
     */
    boolean onOptionsSelect(View view, int options1, int options2, int options3);
}
