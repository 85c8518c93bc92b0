// Stand-in for XUI's TitleBar: a bar with a back/left text on the left and a centred title.
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {

    private final TextView mLeftText;
    private final TextView mCenterText;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        // Only FrameLayout reads attrs, so the XML attributes of XUI's TitleBar (texts, colours,
        // height) are ignored, and the colours and sizes below are fixed.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setBackgroundColor(Color.parseColor("#1E88E5"));
        setMinimumHeight((int) (48 * density));

        mLeftText = new TextView(context);
        mLeftText.setTextColor(Color.WHITE);
        mLeftText.setTextSize(15);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setPadding(padding, 0, padding, 0);
        mLeftText.setCompoundDrawablePadding(padding / 2);
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(backArrow((int) (10 * density), (int) (16 * density)), null, null, null);
        addView(mLeftText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        mCenterText = new TextView(context);
        mCenterText.setTextColor(Color.WHITE);
        mCenterText.setTextSize(17);
        mCenterText.setGravity(Gravity.CENTER);
        addView(mCenterText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Placeholder back arrow: a white "<" shape.
     */
    private static ShapeDrawable backArrow(int width, int height) {
        Path path = new Path();
        path.moveTo(width, 0);
        path.lineTo(0, height / 2f);
        path.lineTo(width, height);
        path.lineTo(width, height * 0.8f);
        path.lineTo(width * 0.35f, height / 2f);
        path.lineTo(width, height * 0.2f);
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
        drawable.getPaint().setColor(Color.WHITE);
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    public TitleBar setLeftClickListener(OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
        return this;
    }

    public TitleBar setLeftText(CharSequence text) {
        mLeftText.setText(text);
        return this;
    }

    public TextView getLeftText() {
        return mLeftText;
    }

    public TitleBar setTitle(CharSequence title) {
        mCenterText.setText(title);
        return this;
    }
}
