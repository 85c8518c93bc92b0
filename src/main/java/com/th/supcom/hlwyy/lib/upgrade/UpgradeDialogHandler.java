/*
 * Binds an inflated upgrade dialog view: it fills in the version name and release note, and
 * reports confirm clicks to the callback given at construction.
 */
package com.th.supcom.hlwyy.lib.upgrade;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.upgrade.beans.VersionVO;

public class UpgradeDialogHandler {
    private boolean required = false;
    private TextView tvVersionName;
    private TextView tvVersionNote;
    private Button btnConfirm;
    private View dialogView;
    private ICallback<Void> callback;

    /**
     * dialogView must contain versionName, versionNote and btn_confirm views, since initViews
     * looks them up at once.
     */
    public UpgradeDialogHandler(View dialogView, boolean required, ICallback<Void> callback) {
        this.dialogView = dialogView;
        this.callback = callback;
        this.required = required;
        initViews();
    }

    private void initViews() {
        tvVersionName = dialogView.findViewById(R.id.versionName);
        tvVersionNote = dialogView.findViewById(R.id.versionNote);
        btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        // Every click reports code "0" with a fixed message; the handler itself dismisses nothing.
        btnConfirm.setOnClickListener((v) -> {
            callback.callback("0", "确认升级", null);
        });

    }

    public void update(VersionVO versionVO) {
        tvVersionName.setText(versionVO.versionNo);
        // An empty note leaves the layout's own text in place; otherwise the note is parsed as
        // HTML.
        if (!TextUtils.isEmpty(versionVO.releaseNote)) {
            tvVersionNote.setText(Html.fromHtml(versionVO.releaseNote));
        }
    }
}
