/*
 * Adds a title bar to BaseActivity. setContentView inflates activity_base_title, binds its views,
 * makes the bar visible and wires the back button, then inflates the subclass layout into
 * layout_content. The views are null until setContentView has run, so showTitleBar and setTitle
 * must come after it. The back button calls onLeftBtnClick, which finishes the activity unless a
 * subclass overrides it.
 */
package com.th.supcom.hlwyy.lib.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.th.supcom.hlwyy.lib.R;

/**
 * 描述：BaseActivity with Title<br>
 */
public class BaseTitleActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout layoutTitle;
    ImageButton btnBack;
    TextView tvTitle;
    FrameLayout layoutContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The frame layout replaces the requested one, and the requested layout becomes its child.
        super.setContentView(R.layout.activity_base_title);
        initView();
        View.inflate(this, layoutResID, layoutContent);
    }

    private void initView() {
        layoutTitle = findViewById(R.id.layout_title);
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        layoutContent = findViewById(R.id.layout_content);

        showTitleBar(View.VISIBLE);
        btnBack.setOnClickListener(this);
    }

    /**
     * 是否显示标题
     *
     * @param visible 标头可见性
     */
    public void showTitleBar(int visible) {
        layoutTitle.setVisibility(visible);
    }

    /**
     * 设置标题
     *
     * @param text 标题文本
     */
    public void setTitle(String text) {
        // This is an overload of Activity's setTitle(CharSequence). A String argument resolves
        // here and only sets the bar text, while a CharSequence argument goes to Activity.
        tvTitle.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onLeftBtnClick();
        }
    }

    /**
     * 左侧关闭按钮点击响应
     */
    protected void onLeftBtnClick() {
        finish();
    }
}
