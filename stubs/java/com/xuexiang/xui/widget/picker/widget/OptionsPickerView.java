// Stand-in for XUI's OptionsPickerView: a single-choice AlertDialog; the choice is reported on confirm.
package com.xuexiang.xui.widget.picker.widget;

import android.app.AlertDialog;
import android.widget.ListView;

import com.xuexiang.xui.widget.picker.widget.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final List<T> mOptions = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
    }

    /**
     * Options are shown by toString().
     */
    public void setPicker(List<T> options) {
        mOptions.clear();
        if (options != null) {
            mOptions.addAll(options);
        }
    }

    public void show() {
        CharSequence[] labels = new CharSequence[mOptions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mOptions.get(i));
        }
        int checked = mBuilder.option1 >= 0 && mBuilder.option1 < labels.length ? mBuilder.option1 : (labels.length > 0 ? 0 : -1);
        AlertDialog pickerDialog = new AlertDialog.Builder(mBuilder.context)
                .setTitle(mBuilder.titleText)
                .setSingleChoiceItems(labels, checked, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ListView listView = ((AlertDialog) dialog).getListView();
                    int position = listView.getCheckedItemPosition();
                    if (position >= 0 && mBuilder.optionsSelectListener != null) {
                        mBuilder.optionsSelectListener.onOptionsSelect(listView, position, -1, -1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        pickerDialog.show();
    }
}
