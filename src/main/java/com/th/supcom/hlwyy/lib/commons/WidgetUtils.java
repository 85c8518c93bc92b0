/*
 * Builds MaterialDialog-based alert, confirm, input, number-picker and loading dialogs. Each
 * public entry point ends in a dialog shown on the UI thread through CommonUtils.runInUIThread;
 * the loading dialog instead uses a posted FutureTask. The overloads taking int resources turn -1
 * into null through getString. The String overloads pass null for missing parts, and builder()
 * then leaves out an empty title or content, while showDialog() falls back to the confirm/cancel
 * string resources for empty button text. Every dialog goes through show(), which records a weak
 * reference in shownDialogs so that dismiss() can close all of them together.
 */
package com.th.supcom.hlwyy.lib.commons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.widget.NumberPickHandler;
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 常用对话框。对话框都在UI线程上显示；int 型的图标、标题传 -1 表示不显示。
 * 提示框和确认框不可取消，必须点按钮关闭，按钮结果通过回调的 DialogAction 返回。
 */
public class WidgetUtils {

    /**
     * Dialogs shown here, closed together by dismiss().
     */
    private static final List<WeakReference<Dialog>> shownDialogs = new ArrayList<>();

    /**
     * 提示框（只有确定按钮）
     */
    public static void showAlertDialog(Activity activity, String content, MaterialDialog.SingleButtonCallback callback) {
        // A null title, icon and button text give a dialog with only the content and a default
        // confirm button.
        showAlertDialog(activity, null, null, content, null, callback);
    }

    public static void showAlertDialog(Activity activity, int icon, int title, int content, MaterialDialog.SingleButtonCallback callback) {
        // This check is needed here because getString() below uses the activity before
        // showDialog() performs its own null check.
        if (activity == null) {
            return;
        }
        // The int icon is passed as a resource id, with the drawable set to null. A title or
        // content of -1 becomes null and is left out of the dialog.
        showDialog(activity, null, getString(activity, title), getString(activity, content), null, null, callback, icon, true);
    }

    /**
     * @param okText 为空时显示“确定”
     */
    public static void showAlertDialog(Activity activity, Drawable icon, String title, String content, String okText, MaterialDialog.SingleButtonCallback callback) {
        // iconRes -1 fails the iconRes > 0 test in showDialog(), so only the drawable, if any, is
        // used.
        showDialog(activity, icon, title, content, okText, null, callback, -1, true);
    }

    /**
     * 确认框（确定、取消）
     */
    public static void showConfirmDialog(Activity activity, String content, MaterialDialog.SingleButtonCallback callback) {
        showConfirmDialog(activity, null, null, content, null, null, callback);
    }

    public static void showConfirmDialog(Activity activity, int icon, int title, int content, int okText, int cancelText, MaterialDialog.SingleButtonCallback callback) {
        if (activity == null) {
            return;
        }
        // An okText or cancelText of -1 becomes null, so showDialog() falls back to the default
        // button strings.
        showDialog(activity, null, getString(activity, title), getString(activity, content),
                getString(activity, okText), getString(activity, cancelText), callback, icon, false);
    }

    /**
     * @param okText     为空时显示“确定”
     * @param cancelText 为空时显示“取消”
     */
    public static void showConfirmDialog(Activity activity, Drawable icon, String title, String content, String okText, String cancelText, MaterialDialog.SingleButtonCallback callback) {
        showDialog(activity, icon, title, content, okText, cancelText, callback, -1, false);
    }

    /**
     * 单行输入框，回调中通过 dialog.getInputEditText() 取输入内容
     */
    public static void showSimpleInputDialog(Activity activity, String title, String content, String placeholder, String def,
                                             boolean disableSoftKeyboard, MaterialDialog.SingleButtonCallback callback) {
        if (activity == null) {
            return;
        }
        // The dialog is built inside the UI-thread task, so this method returns before the dialog
        // is shown when it is called from another thread.
        CommonUtils.runInUIThread(() -> {
            MaterialDialog dialog = builder(activity, title, content)
                    .input(placeholder, def, true, (d, input) -> {
                    })
                    .positiveText(activity.getString(R.string.tag_confirm))
                    .negativeText(activity.getString(R.string.tag_cancel))
                    .cancelable(false)
                    .onAny(callback)
                    .build();
            // With disableSoftKeyboard set, the keyboard stays hidden; otherwise it opens as soon
            // as the dialog appears.
            dialog.getWindow().setSoftInputMode(disableSoftKeyboard
                    ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            show(dialog);
        });
    }

    /**
     * 数字选择框，确定时回调选中的数字（输入为空时为 0）
     */
    public static void showNumberPicker(Activity activity, String title, String min, String max, String def, ICallback<Integer> callback) {
        if (activity == null) {
            return;
        }
        CommonUtils.runInUIThread(() -> {
            // Each string is trimmed and parsed, with empty meaning 0. For example, min "", max "
            // 10 " and def "3" become 0, 10 and 3. Text that is not a number makes
            // Integer.parseInt throw inside the UI-thread task.
            NumberPickHandler handler = new NumberPickHandler(activity, toInt(def), toInt(min), toInt(max));
            MaterialDialog dialog = builder(activity, title, null)
                    .customView(handler.getRootView(), false)
                    .positiveText(activity.getString(R.string.tag_confirm))
                    .negativeText(activity.getString(R.string.tag_cancel))
                    .cancelable(false)
                    .onPositive((d, which) -> {
                        if (callback != null) {
                            // The picker's string value goes through toInt, so an empty value
                            // reports 0. Only the positive button triggers this callback.
                            callback.callback("0", "ok", toInt(handler.getValue()));
                        }
                    })
                    .build();
            show(dialog);
        });
    }

    /**
     * 显示加载框；从非UI线程调用时等待UI线程创建完成后返回
     */
    public static MiniLoadingDialog showLoadingDialog(Activity activity, String msg, boolean cancelable) {
        // This creates and shows the dialog. The same code runs directly on the main thread, or as
        // a posted task when called from another thread.
        Callable<MiniLoadingDialog> create = () -> {
            MiniLoadingDialog dialog = getMiniLoadingDialog(activity);
            dialog.updateMessage(msg);
            dialog.setCancelable(cancelable);
            show(dialog);
            return dialog;
        };
        try {
            // On the main thread the dialog is created directly. Posting a task and waiting on it
            // from the main thread could never complete.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return create.call();
            }
            FutureTask<MiniLoadingDialog> task = new FutureTask<>(create);
            new Handler(Looper.getMainLooper()).post(task);
            // This blocks the calling thread until the main thread has run the task. An exception
            // thrown by create, or an interrupted wait, is wrapped in IllegalStateException.
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static MiniLoadingDialog getMiniLoadingDialog(Context context) {
        return new MiniLoadingDialog(context);
    }

    /**
     * 关闭通过本类显示的所有对话框
     */
    public static void dismiss() {
        // Dialogs that have already been collected or closed are skipped. The list is cleared
        // afterwards, so each recorded dialog is dismissed at most once.
        CommonUtils.runInUIThread(() -> {
            synchronized (shownDialogs) {
                for (WeakReference<Dialog> ref : shownDialogs) {
                    Dialog dialog = ref.get();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                shownDialogs.clear();
            }
        });
    }

    /**
     * 提示框（alert：只有确定按钮，回调确定）与确认框（确定、取消，回调任一按钮）共用的构建
     */
    private static void showDialog(Activity activity, Drawable icon, String title, String content, String okText, String cancelText,
                                   MaterialDialog.SingleButtonCallback callback, int iconRes, boolean alert) {
        if (activity == null) {
            return;
        }
        CommonUtils.runInUIThread(() -> {
            // Both kinds of dialog get a positive button and cannot be cancelled, so they must be
            // closed with a button.
            MaterialDialog.Builder builder = builder(activity, title, content)
                    .positiveText(TextUtils.isEmpty(okText) ? activity.getString(R.string.tag_confirm) : okText)
                    .cancelable(false);
            if (!alert) {
                builder.negativeText(TextUtils.isEmpty(cancelText) ? activity.getString(R.string.tag_cancel) : cancelText);
            }
            if (callback != null) {
                if (alert) {
                    // An alert reports only the positive button. A confirm dialog reports either
                    // button, so the callback must check the DialogAction it receives.
                    builder.onPositive(callback);
                } else {
                    builder.onAny(callback);
                }
            }
            // Only positive ids are applied, which skips the -1 meaning "no icon".
            if (iconRes > 0) {
                builder.iconRes(iconRes);
            }
            // A drawable icon, when one is given, is set on the built dialog before it is shown.
            show(withIcon(builder.build(), icon));
        });
    }

    private static MaterialDialog.Builder builder(Activity activity, String title, String content) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.content(content);
        }
        return builder;
    }

    private static MaterialDialog withIcon(MaterialDialog dialog, Drawable icon) {
        if (icon != null) {
            dialog.setIcon(icon);
        }
        return dialog;
    }

    private static void show(Dialog dialog) {
        // If the dialog has an owner activity that is finishing, the dialog is not shown and not
        // recorded.
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && owner.isFinishing()) {
            return;
        }
        dialog.show();
        synchronized (shownDialogs) {
            shownDialogs.add(new WeakReference<>(dialog));
        }
    }

    private static String getString(Context context, int resId) {
        // -1 maps to null, which builder() and showDialog() treat as an empty value.
        return resId == -1 ? null : context.getString(resId);
    }

    private static int toInt(String value) {
        // Surrounding spaces are trimmed and empty means 0. For example, " 12 " becomes 12, and ""
        // or null becomes 0.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }
}
