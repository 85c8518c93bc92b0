// Stand-in for XUI's RadiusImageView: a plain ImageView.
package com.xuexiang.xui.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws no rounded corners, circle or border, unlike XUI's RadiusImageView.
 */
public class RadiusImageView extends ImageView {

    public RadiusImageView(Context context) {
        super(context);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
