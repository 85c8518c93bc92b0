/*
 * Binds the two TextView fields of a RecentUseDeptAdapter.ViewHolder to the views under a row, and
 * clears them on unbind. The constructor looks each view up by id and type and fails if one is
 * missing or of another type.
 */
package com.th.supcom.hlwyy.tjh.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.syh.doctor.R;

public class RecentUseDeptAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RecentUseDeptAdapter.ViewHolder target;

    public RecentUseDeptAdapter$ViewHolder_ViewBinding(RecentUseDeptAdapter.ViewHolder target, View source) {
        this.target = target;

        target.itemRecentUseDept = Utils.findRequiredViewAsType(source, R.id.item_recent_use_dept, "field 'itemRecentUseDept'", TextView.class);
        target.itemRecentUseTime = Utils.findRequiredViewAsType(source, R.id.item_recent_use_time, "field 'itemRecentUseTime'", TextView.class);
    }

    @Override
    public void unbind() {
        RecentUseDeptAdapter.ViewHolder target = this.target;
        // unbind works once: the first call nulls target, so a second call throws instead of
        // touching fields it no longer owns.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemRecentUseDept = null;
        target.itemRecentUseTime = null;
    }
}
