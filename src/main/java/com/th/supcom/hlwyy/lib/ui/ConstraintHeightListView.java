/*
 * Caps a ListView's measured height at a maxHeight attribute read from XML, in pixels. When the
 * attribute is absent the cap defaults to 100.
 */
package com.th.supcom.hlwyy.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.th.supcom.hlwyy.lib.R;

public class ConstraintHeightListView extends ListView {
    private float mMaxHeight = 100;

    public ConstraintHeightListView(Context context) {
        this(context, null);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConstraintHeightListView, 0, defStyleAttr);
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.ConstraintHeightListView_maxHeight) {
                // getDimension converts the XML value to pixels; -1 is only the fallback for a
                // missing value.
                mMaxHeight = typedArray.getDimension(attr, -1);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The cap applies only when it is not larger than the offered size. With maxHeight 300 and
        // 500 offered, the spec becomes AT_MOST 300; with 200 offered, the original spec passes
        // through unchanged.
        heightMeasureSpec = mMaxHeight <= heightSize && mMaxHeight > -1 ? MeasureSpec.makeMeasureSpec((int) mMaxHeight,
                MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
