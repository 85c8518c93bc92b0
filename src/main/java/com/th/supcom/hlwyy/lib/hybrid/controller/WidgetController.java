/*
 * Exposes UI actions to callers: toasts, a loading dialog, alert, confirm and prompt dialogs, date
 * and time pickers, bottom sheets and an options picker, all shown on the controller's own
 * activity. Results go back through ICallback as a code, a message and data; success uses code "0"
 * and confirm's cancel uses "-1". One loadingDialog field is shared by loading, closeLoading and
 * the delayed auto-close, which tells its own dialog apart by hash code. Some methods post their
 * dialog to the UI thread with CommonUtils.runInUIThread, while others build and show it on the
 * caller's thread.
 */
package com.th.supcom.hlwyy.lib.hybrid.controller;

import android.app.DatePickerDialog;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.picker.widget.OptionsPickerView;
import com.xuexiang.xui.widget.picker.widget.TimePickerView;
import com.xuexiang.xui.widget.picker.widget.builder.OptionsPickerBuilder;
import com.xuexiang.xui.widget.picker.widget.builder.TimePickerBuilder;
import com.xuexiang.xui.widget.picker.widget.configure.TimePickerType;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.data.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WidgetController extends BaseController {

    private final String TAG = "WidgetController";
    /**
     * Holds the most recently shown loading dialog. Each loading call replaces it, and
     * autoCloseLoading compares against it.
     */
    private MiniLoadingDialog loadingDialog = null;

    /**
     * Upper bound and fallback, in seconds, for the auto-close delay.
     */
    private static final int MAX_AUTO_CLOSE_SECONDS = 10;

    /**
     * Numeric style codes are 1 success, 2 warning and 3 error. Any other value, including 0,
     * shows a plain toast, and this overload has no info style.
     */
    public void toast(String msg, int type) {
        switch (type) {
            case 1:
                ToastUtils.success(msg);
                break;
            case 2:
                ToastUtils.warning(msg);
                break;
            case 3:
                ToastUtils.error(msg);
                break;
            default:
                ToastUtils.toast(msg);
                break;
        }
    }

    /**
     * String form of the style codes. Unknown names fall back to a plain toast, and a null type
     * throws NullPointerException from the string switch.
     */
    public void toast(String msg, String type) {
        switch (type) {
            case "success":
                ToastUtils.success(msg);
                break;
            case "info":
                ToastUtils.info(msg);
                break;
            case "warn":
                ToastUtils.warning(msg);
                break;
            case "error":
                ToastUtils.error(msg);
                break;
            default:
                ToastUtils.toast(msg);
                break;
        }
    }


    /**
     * A dialog that is still showing is dismissed first, so this controller shows at most one
     * loading dialog at a time. A dialog that is no longer showing is simply replaced.
     */
    public void loading(String msg, int timeout, boolean cancelable) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = WidgetUtils.showLoadingDialog(getOwnActivity(), msg, cancelable);
        // The hash code marks this particular dialog, so its timer leaves any later one alone. The
        // timeout is in seconds and is clamped in autoCloseLoading.
        autoCloseLoading(loadingDialog.hashCode(), timeout);
    }

    public void closeLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Only the dismiss is posted to the UI thread; the null and showing check runs on the
            // caller's thread, and the dialog to dismiss is taken there too.
            CommonUtils.runInUIThread(loadingDialog::dismiss);
        }
    }

    /**
     * After the OK button dismisses the dialog, the callback, if given, receives ("0", "ok",
     * null).
     */
    public void alert(String title, String content, String okText, ICallback<Void> callback) {
        WidgetUtils.showAlertDialog(getOwnActivity(), null, title, content, okText, (dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.callback("0", "ok", null);
            }
        });
    }


    public void confirm(String title, String content, String okText, String cancelText, ICallback<Void> callback) {
        WidgetUtils.showConfirmDialog(getOwnActivity(), null, title, content, okText, cancelText, (dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                // Positive maps to ("0", "ok") and negative to ("-1", "Canceled"). Any other
                // action dismisses the dialog without calling back.
                if (which == DialogAction.POSITIVE) {
                    callback.callback("0", "ok", null);
                } else if (which == DialogAction.NEGATIVE) {
                    callback.callback("-1", "Canceled", null);
                }
            }
        });
    }


    /**
     * Only the positive button reports, passing the entered text as data. Cancelling gives no
     * callback, and callback must be non-null once the positive button is pressed.
     */
    public void prompt(String title, String content, String placeholder, String def, boolean disableSoftKeyboard, ICallback<String> callback) {
        WidgetUtils.showSimpleInputDialog(getOwnActivity(), title, content, placeholder, def, disableSoftKeyboard,
                (dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        callback.callback("0", "ok", dialog.getInputEditText().getText().toString());
                    }
                });
    }

    public void showNumberPicker(String title, String min, String max, String def, ICallback<Integer> callback) {
        WidgetUtils.showNumberPicker(getOwnActivity(), title, min, max, def, callback);
    }


    /**
     * The first selection is today's date, read on the caller's thread before the dialog is built
     * on the UI thread.
     */
    public void showDatePicker(Map<String, Object> params, ICallback<String> callback) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        CommonUtils.runInUIThread(() -> {
        DatePickerDialog dialog =
                new DatePickerDialog(getOwnActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                        (view, pickedYear, pickedMonth, dayOfMonth) -> {

                            // Rebuilds the picked date at 00:00:00 local time. The picker's month
                            // is zero-based, as Calendar expects, so it is set unchanged.
                            Calendar picked = Calendar.getInstance();
                            picked.set(Calendar.YEAR, pickedYear);
                            picked.set(Calendar.MONTH, pickedMonth);
                            picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            picked.set(Calendar.HOUR_OF_DAY, 0);
                            picked.set(Calendar.MINUTE, 0);
                            picked.set(Calendar.SECOND, 0);

                            // The result is Date.toString(), not a formatted date, so receivers
                            // must parse that form.
                            callback.callback("0", "ok", picked.getTime().toString());
                        }, year, month, day);

        if (params != null) {

            // A bound applies only when the map value is a Long of epoch milliseconds. An Integer
            // or String value is skipped without notice.
            if (params.get("maxDate") != null && params.get("maxDate") instanceof Long) {
                dialog.getDatePicker().setMaxDate((Long) params.get("maxDate"));
            }

            if (params.get("minDate") != null && params.get("minDate") instanceof Long) {
                dialog.getDatePicker().setMinDate((Long) params.get("minDate"));
            }
        }

        dialog.show();
        });

    }

    /**
     * Mode 1 picks date and time, 2 date only and 4 time only. Any other value, including 3, keeps
     * the picker's DEFAULT type.
     */
    public void showBottomDateTimePicker(int mode, String defaultDate, String minDate, String maxDate, ICallback<String> callback) {

        TimePickerType timePickerType = TimePickerType.DEFAULT;
        switch (mode) {
            case 1:
                timePickerType = TimePickerType.ALL;
                break;
            case 2:
                timePickerType = TimePickerType.DATE;
                break;
            case 4:
                timePickerType = TimePickerType.TIME;
                break;
        }

        Calendar selectedDate = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // The three dates are parsed with DateUtils.yyyyMMdd. An empty min or max falls back to
        // 2001-01-01 or 2099-12-31 as the selectable range.
        if (TextUtils.isEmpty(defaultDate)) {
            selectedDate.setTime(new Date());
        } else {
            selectedDate.setTime(DateUtils.string2Date(defaultDate, DateUtils.yyyyMMdd.get()));
        }

        if (TextUtils.isEmpty(minDate)) {
            startCalendar.setTime(DateUtils.string2Date("2001-01-01", DateUtils.yyyyMMdd.get()));
        } else {
            startCalendar.setTime(DateUtils.string2Date(minDate, DateUtils.yyyyMMdd.get()));
        }

        if (TextUtils.isEmpty(maxDate)) {
            endCalendar.setTime(DateUtils.string2Date("2099-12-31", DateUtils.yyyyMMdd.get()));
        } else {
            endCalendar.setTime(DateUtils.string2Date(maxDate, DateUtils.yyyyMMdd.get()));
        }

        // The copy is needed because the lambda can only capture an effectively final local, and
        // the switch reassigns timePickerType.
        TimePickerType finalTimePickerType = timePickerType;
        CommonUtils.runInUIThread(() -> {
            // A selection reports Date.toString() with code "0", while the change listener only
            // logs values as they change. Because outside taps are not cancelable, the picker
            // closes only through its own controls.
            TimePickerView timePickerView = new TimePickerBuilder(getOwnActivity(), (date, v) -> {
                //选中事件回调
                Logger.iTag("pvTime", "onTimeSelect" + date.getTime());
                callback.callback("0", "ok", date.toString());
            }).setTimeSelectChangeListener(date -> {
                Logger.iTag("pvTime", "onTimeSelectChanged" + date.getTime());
            }).setType(finalTimePickerType)
                    .setRangDate(startCalendar, endCalendar)
                    .setTitleText("时间选择")
                    .setOutSideCancelable(false)
                    .setDate(selectedDate)
                    .build();

            timePickerView.show();
        });

    }


    /**
     * The callback message is the chosen option's text and the data is its zero-based position.
     * Items are added in list order, so positions match list indexes.
     */
    public void showBottomSheetList(String title, List<String> options, ICallback<Integer> callback) {
        BottomSheet.BottomListSheetBuilder builder = new BottomSheet.BottomListSheetBuilder(getOwnActivity());
        builder.setTitle(title).setIsCenter(true);
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();

            callback.callback("0", options.get(position), position);
        });

        for (String option : options) {
            builder.addItem(option);
        }

        // Only build and show are posted to the UI thread; the builder is set up on the caller's
        // thread.
        CommonUtils.runInUIThread(() -> builder.build().show());
    }


    /**
     * Item description read from JSON, where unknown properties are ignored instead of failing. In
     * this class only name is read, for display and for the callback message.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BottomActionItem implements Serializable {
        public String name;
        public String code;

        public boolean disabled = false;
        public String color;
        public boolean weightBold = false;
    }


    public void showBottomSheetList2(String title, List<BottomActionItem> items, ICallback<Integer> callback) {
        BottomSheet.BottomListSheetBuilder builder = new BottomSheet.BottomListSheetBuilder(getOwnActivity());
        builder.setTitle(title).setIsCenter(true);
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();

            callback.callback("0", items.get(position).name, position);
        });

        for (BottomActionItem item : items) {
            builder.addItem(item.name);
        }

        // Unlike showBottomSheetList, this sheet is built and shown on the caller's thread.
        builder.build().show();
    }

    /**
     * mode picks which of six columns appear. Each flag array lists year, month, day, hour, minute
     * and second in that order. "date" and any unknown mode show only year, month and day, and a
     * null mode throws from the string switch.
     */
    public void showFlutterBottomDateTimePicker(String mode, String defaultDate, String minDate, String maxDate, ICallback<String> callback) {

        boolean[] type = null;

        switch (mode) {
            case "all":
                type = new boolean[]{true, true, true, true, true, true};
                break;
            case "datetime":
                type = new boolean[]{true, true, true, true, true, false};
                break;
            case "time":
                type = new boolean[]{false, false, false, true, true, false};
                break;
            case "hms":
                type = new boolean[]{false, false, false, true, true, true};
                break;
            case "date":
            default:
                type = new boolean[]{true, true, true, false, false, false};
                break;
        }

        Calendar selectedDate = Calendar.getInstance();

        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();


        // Same date parsing and default range as showBottomDateTimePicker.
        if (TextUtils.isEmpty(defaultDate)) {
            selectedDate.setTime(new Date());
        } else {
            selectedDate.setTime(DateUtils.string2Date(defaultDate, DateUtils.yyyyMMdd.get()));
        }

        if (TextUtils.isEmpty(minDate)) {
            startCalendar.setTime(DateUtils.string2Date("2001-01-01", DateUtils.yyyyMMdd.get()));
        } else {
            startCalendar.setTime(DateUtils.string2Date(minDate, DateUtils.yyyyMMdd.get()));
        }

        if (TextUtils.isEmpty(maxDate)) {
            endCalendar.setTime(DateUtils.string2Date("2099-12-31", DateUtils.yyyyMMdd.get()));
        } else {
            endCalendar.setTime(DateUtils.string2Date(maxDate, DateUtils.yyyyMMdd.get()));
        }

        boolean[] finalType = type;
        CommonUtils.runInUIThread(() -> {
            TimePickerView timePickerView = new TimePickerBuilder(getOwnActivity(), (date, v) -> {
                //选中事件回调
                Logger.iTag("pvTime", "onTimeSelect" + date.getTime());
                callback.callback("0", "ok", date.toString());
            }).setTimeSelectChangeListener(date -> {
                Logger.iTag("pvTime", "onTimeSelectChanged" + date.getTime());
            }).setType(finalType)
                    .setRangDate(startCalendar, endCalendar)
                    .setTitleText("时间选择")
                    .setOutSideCancelable(false)
                    .setDate(selectedDate)
                    .build();

            timePickerView.show();
        });

    }

    /**
     * initValue is the zero-based index shown first. The callback gets the selected item's name
     * and index, taken from the first picker column only.
     */
    public void showPicker(String title, List<BottomActionItem> items, int initValue, ICallback<Integer> callback) {


        List<String> options = new ArrayList<>();
        for (BottomActionItem item : items) {
            options.add(item.name);
        }


        OptionsPickerView pickerView = new OptionsPickerBuilder(getOwnActivity(), (v, options1, options2, options3) -> {
            callback.callback("0", options.get(options1), options1);

            return false;
        }).setTitleText(title).setSelectOptions(initValue).build();

        pickerView.setPicker(options);

        // Built and shown on the caller's thread, without posting to the UI thread.
        pickerView.show();
    }


    /**
     * Delay rule: a timeout from 1 to 10 seconds is used as given, and 0, a negative value or
     * anything above 10 becomes 10. For example, a timeout of 3 closes after 3 s, while 30 closes
     * after 10 s.
     */
    private void autoCloseLoading(int loadingHashCode, int autoCloseTime) {
        long delay = autoCloseTime > 0 && autoCloseTime <= MAX_AUTO_CLOSE_SECONDS ? autoCloseTime : MAX_AUTO_CLOSE_SECONDS;
        CommonUtils.runInUIThreadDelayed(() -> {
            // If loading was called again in the meantime, the field points to a newer dialog
            // whose hash code usually differs, so this timer does nothing. closeLoading does not
            // clear the field, so a matched dialog may already be dismissed; the isShowing check
            // covers that case.
            if (loadingDialog != null && loadingDialog.hashCode() == loadingHashCode) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, delay, TimeUnit.SECONDS);
    }


}
