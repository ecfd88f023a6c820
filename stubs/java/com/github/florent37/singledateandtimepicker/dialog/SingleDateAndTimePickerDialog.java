/*
 * Stand-in for com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
 * (the SingleDateAndTimePicker library, not available here). Only the builder members the app
 * calls are present. display() shows an android.app.AlertDialog holding a SingleDateAndTimePicker
 * stand-in (the platform's DatePicker and TimePicker); its OK button (BUTTON_POSITIVE) calls the
 * Listener with the date and time chosen. mainColor, curved and minutesStep are accepted and
 * ignored (the platform pickers step by one minute).
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    private final Builder builder;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    private void display() {
        Context context = builder.context;
        final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(picker);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.listener != null) {
                            builder.listener.onDateSelected(picker.getDate());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (builder.title != null) {
            dialogBuilder.setTitle(builder.title);
        }
        dialogBuilder.show();

        if (builder.displayListener != null) {
            builder.displayListener.onDisplayed(picker);
        }
    }

    public static class Builder {

        private final Context context;
        private String title;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        /** Accepted and ignored: the platform pickers keep the theme's colours. */
        public Builder mainColor(int mainColor) {
            return this;
        }

        /** Accepted and ignored: the platform pickers are not drawn as curved wheels. */
        public Builder curved() {
            return this;
        }

        /** Accepted and ignored: the platform TimePicker steps by one minute. */
        public Builder minutesStep(int minutesStep) {
            return this;
        }

        public void display() {
            new SingleDateAndTimePickerDialog(this).display();
        }
    }
}
