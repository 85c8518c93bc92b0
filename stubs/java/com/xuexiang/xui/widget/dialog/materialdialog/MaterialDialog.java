// Stand-in for XUI's MaterialDialog: an android.app.AlertDialog built from a Builder, reporting buttons through callbacks.
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder mBuilder;
    private EditText mInputEditText;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        if (builder.iconRes > 0) {
            setIcon(builder.iconRes);
        }
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.customView != null) {
            View view = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(view);
                view = scrollView;
            }
            setView(view);
        } else if (builder.inputCallback != null) {
            mInputEditText = new EditText(builder.context);
            mInputEditText.setInputType(builder.inputType);
            mInputEditText.setHint(builder.inputHint);
            mInputEditText.setText(builder.inputPrefill);
            FrameLayout frame = new FrameLayout(builder.context);
            int padding = (int) (20 * builder.context.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, 0, padding, 0);
            frame.addView(mInputEditText);
            setView(frame);
        }
        // Only the positive and negative buttons are set up here, so DialogAction.NEUTRAL never
        // reaches onButton or onAny. The library's MaterialDialog Builder, by contrast, can add a
        // neutral button, whose clicks also reach onAny.
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (d, w) -> onButton(DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (d, w) -> onButton(DialogAction.NEGATIVE));
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without allowEmptyInput the positive button is enabled only while the input has text.
        if (mInputEditText != null && !mBuilder.allowEmptyInput && getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setEnabled(mInputEditText.length() > 0);
            mInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    getButton(BUTTON_POSITIVE).setEnabled(s.length() > 0);
                }
            });
        }
    }

    /**
     * A listener set while the dialog is already showing is called at once, since the show has
     * already happened.
     */
    @Override
    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(listener);
        if (listener != null && isShowing()) {
            listener.onShow(this);
        }
    }

    /**
     * Runs after a button click; AlertDialog then dismisses the dialog.
     */
    private void onButton(DialogAction which) {
        if (which == DialogAction.POSITIVE) {
            if (mBuilder.inputCallback != null && mInputEditText != null) {
                mBuilder.inputCallback.onInput(this, mInputEditText.getText());
            }
            if (mBuilder.onPositive != null) {
                mBuilder.onPositive.onClick(this, which);
            }
        } else if (which == DialogAction.NEGATIVE && mBuilder.onNegative != null) {
            mBuilder.onNegative.onClick(this, which);
        }
        if (mBuilder.onAny != null) {
            mBuilder.onAny.onClick(this, which);
        }
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;
        protected SingleButtonCallback onAny;
        protected boolean cancelable = true;
        protected int iconRes;
        protected View customView;
        protected boolean wrapInScrollView;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected InputCallback inputCallback;
        protected boolean allowEmptyInput = true;
        protected int inputType = InputType.TYPE_CLASS_TEXT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /**
         * Called after onPositive/onNegative for either button.
         */
        public Builder onAny(SingleButtonCallback callback) {
            this.onAny = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        /**
         * The callback gets the text when the positive button is pressed, before onPositive.
         */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.allowEmptyInput = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
