// Stand-in for XUI's RecyclerViewHolder: a view holder with id-based view helpers.
package com.xuexiang.xui.adapter.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public <V extends View> V getView(int viewId) {
        return findView(viewId);
    }

    public TextView getTextView(int viewId) {
        return findView(viewId);
    }

    public RecyclerViewHolder text(int viewId, CharSequence value) {
        TextView textView = findView(viewId);
        textView.setText(value);
        return this;
    }

    public RecyclerViewHolder text(int viewId, int stringRes) {
        TextView textView = findView(viewId);
        textView.setText(stringRes);
        return this;
    }

    public RecyclerViewHolder image(int viewId, int imageRes) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(imageRes);
        return this;
    }

    public RecyclerViewHolder backgroundResId(int viewId, int backgroundRes) {
        findView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public RecyclerViewHolder visible(int viewId, int visibility) {
        findView(viewId).setVisibility(visibility);
        return this;
    }

    public RecyclerViewHolder select(int viewId, boolean isSelected) {
        findView(viewId).setSelected(isSelected);
        return this;
    }

    public RecyclerViewHolder click(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }
}
