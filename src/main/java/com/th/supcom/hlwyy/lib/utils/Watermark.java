/*
 * A singleton shared by every page. The text and paint live on the one instance, so setText
 * changes the watermark on every page the next time it draws. The text size set by the most recent
 * show() applies to all pages.
 */
package com.th.supcom.hlwyy.lib.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面水印：show 在页面内容上盖一层不接收点击的视图，绘制 setText 设置的文本（登录后为工号）。
 * 文本在绘制时读取，所以登录前已显示的页面在重绘后也会带上水印。
 */
public class Watermark {

    private static final Watermark instance = new Watermark();

    /**
     * While the text is empty, draw() returns without painting anything.
     */
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Watermark() {
        // Alpha 0x1A is 26 of 255, about 10%, so the text is faint black.
        paint.setColor(0x1A000000);
    }

    public static Watermark getInstance() {
        return instance;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * 在 Activity 的内容区域上方绘制水印
     */
    public void show(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // 14sp is converted to pixels; for example, a scaledDensity of 3 gives 42px.
        paint.setTextSize(14 * activity.getResources().getDisplayMetrics().scaledDensity);
        View layer = new View(activity);
        layer.setBackground(new WatermarkDrawable());
        // Added last, the layer sits above the page content. It is a plain view with no click
        // handling, so touches fall through to the views beneath.
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class WatermarkDrawable extends Drawable {

        @Override
        public void draw(Canvas canvas) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            float textWidth = paint.measureText(text);
            // Columns are two text widths apart and rows six text sizes apart, which leaves gaps
            // between repeats.
            float stepX = textWidth * 2;
            float stepY = paint.getTextSize() * 6;
            canvas.save();
            // The canvas is rotated 25 degrees counter-clockwise around the center, and restore()
            // undoes this after drawing.
            canvas.rotate(-25, width / 2f, height / 2f);
            // The rotated grid covers the diagonal, so it starts and ends beyond the bounds.
            int diagonal = (int) Math.sqrt(width * width + height * height);
            // For example, with a width of 1080 and a height of 1920 the diagonal is 2202, so rows
            // run from y = -1101 up to 3021 and columns from x = -1101 up to 2181.
            for (float y = -diagonal / 2f; y < height + diagonal / 2f; y += stepY) {
                for (float x = -diagonal / 2f; x < width + diagonal / 2f; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reports translucent because only thin text is drawn and the page stays visible.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
