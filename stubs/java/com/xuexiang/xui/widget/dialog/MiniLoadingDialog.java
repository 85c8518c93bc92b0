// Stand-in for XUI's MiniLoadingDialog: a small dialog with a spinner and a message.
package com.xuexiang.xui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MiniLoadingDialog extends Dialog {

    private final TextView mMessageView;

    public MiniLoadingDialog(Context context) {
        this(context, "");
    }

    public MiniLoadingDialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC333333"));
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        layout.addView(mMessageView);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        updateMessage(msg);
    }

    public void updateMessage(String msg) {
        mMessageView.setText(msg);
        mMessageView.setVisibility(TextUtils.isEmpty(msg) ? TextView.GONE : TextView.VISIBLE);
    }
}
