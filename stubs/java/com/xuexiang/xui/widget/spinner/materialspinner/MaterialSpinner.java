// Stand-in for XUI's MaterialSpinner: shows the selected item; a click opens a list dialog to pick another.
package com.xuexiang.xui.widget.spinner.materialspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialSpinner extends TextView {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner view, int position, long id, Object item);
    }

    private final List<Object> mItems = new ArrayList<>();
    private OnItemSelectedListener mListener;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // In this stub a click opens an AlertDialog list, unlike XUI, which drops a popup list
        // down under the view.
        setOnClickListener(v -> showList());
    }

    private void showList() {
        if (mItems.isEmpty()) {
            return;
        }
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> {
                    setSelectedIndex(which);
                    if (mListener != null) {
                        mListener.onItemSelected(this, which, which, mItems.get(which));
                    }
                })
                .show();
    }

    /**
     * Items are shown by toString(); the first one becomes selected.
     */
    public <T> void setItems(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
        setSelectedIndex(mItems.isEmpty() ? -1 : 0);
    }

    public List<Object> getItems() {
        return mItems;
    }

    /**
     * Selects without calling the listener.
     */
    public void setSelectedItem(Object item) {
        int index = mItems.indexOf(item);
        if (index >= 0) {
            setSelectedIndex(index);
        }
    }

    public void setSelectedIndex(int position) {
        setText(position >= 0 ? String.valueOf(mItems.get(position)) : "");
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
