/*
 * Lets the user choose how old the conversations to clear are, and reports that choice in hours.
 * showDialog creates the dialog, sets its listener and shows it. onCreateView wires the confirm
 * and cancel buttons. onClick turns the checked radio button into hours through hours().
 */
package com.midenix.pelrorel.util;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.midenix.pelrorel.R;

/**
 * Asks how old the conversations to clear are: one day, three days, a week or a month. confirm
 * gets the choice in hours (what TimeUtil.timeBeforInHours takes).
 */
public class ClearLetterDialog extends DialogFragment implements View.OnClickListener {

    public interface OnConfirmListener {
        void confirm(int hours);
    }

    /**
     * Set only by showDialog; when it is null, confirm is skipped and the dialog just closes.
     */
    private OnConfirmListener listener;
    private RadioGroup group;

    public static ClearLetterDialog showDialog(FragmentManager manager, OnConfirmListener listener) {
        ClearLetterDialog dialog = new ClearLetterDialog();
        dialog.listener = listener;
        dialog.show(manager, "ClearLetterDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar; a theme of 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clear_letter, container, false);
        group = (RadioGroup) view.findViewById(R.id.clear_letter_group);
        view.findViewById(R.id.clear_letter_confirm).setOnClickListener(this);
        view.findViewById(R.id.clear_letter_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_letter_confirm && listener != null) {
            // For example, checking the week button passes 7 × 24 = 168.
            listener.confirm(hours(group.getCheckedRadioButtonId()));
        }
        // Both buttons, and any other click routed here, close the dialog.
        dismiss();
    }

    private static int hours(int checkedId) {
        if (checkedId == R.id.clear_letter_day) {
            return 24;
        } else if (checkedId == R.id.clear_letter_3day) {
            return 3 * 24;
        } else if (checkedId == R.id.clear_letter_week) {
            return 7 * 24;
        } else if (checkedId == R.id.clear_letter_month) {
            return 30 * 24;
        }
        // When no button is checked, or the id is not one of the four, the result is 0.
        return 0;
    }
}
