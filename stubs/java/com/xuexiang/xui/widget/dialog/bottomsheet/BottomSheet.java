// Stand-in for XUI's BottomSheet: a dialog at the bottom of the screen listing items to pick from.
package com.xuexiang.xui.widget.dialog.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    public BottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class BottomListSheetBuilder {

        public interface OnSheetItemClickListener {
            void onClick(BottomSheet dialog, View itemView, int position, String tag);
        }

        private final Context mContext;
        private final List<String> mItems = new ArrayList<>();
        private String mTitle;
        private boolean mIsCenter;
        private OnSheetItemClickListener mListener;

        public BottomListSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomListSheetBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public BottomListSheetBuilder setIsCenter(boolean isCenter) {
            mIsCenter = isCenter;
            return this;
        }

        /**
         * The item's text is its tag.
         */
        public BottomListSheetBuilder addItem(String text) {
            mItems.add(text);
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public BottomSheet build() {
            BottomSheet dialog = new BottomSheet(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;
            int padding = (int) (16 * density);
            int gravity = mIsCenter ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;

            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            if (!TextUtils.isEmpty(mTitle)) {
                TextView titleView = new TextView(mContext);
                titleView.setText(mTitle);
                titleView.setTextColor(Color.GRAY);
                titleView.setGravity(gravity);
                titleView.setPadding(padding, padding, padding, padding);
                list.addView(titleView);
            }
            for (int i = 0; i < mItems.size(); i++) {
                final int position = i;
                final String text = mItems.get(i);
                TextView itemView = new TextView(mContext);
                itemView.setText(text);
                itemView.setTag(text);
                itemView.setTextColor(Color.BLACK);
                itemView.setTextSize(16);
                itemView.setGravity(gravity);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onClick(dialog, v, position, text);
                    }
                });
                list.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ScrollView scrollView = new ScrollView(mContext);
            scrollView.addView(list);
            dialog.setContentView(scrollView);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
