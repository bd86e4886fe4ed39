package com.midenix.pelrorel.one.payment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.midenix.pelrorel.R;

/**
 * The spinner shown while an order is created. One instance is kept by its screen: show() again
 * after cancel() shows it again, and show() while it is showing does nothing.
 */
public class OnePayProgressDialogFragment extends DialogFragment {

    private static final String TAG = "pay_progress";

    private FragmentManager manager;

    public static OnePayProgressDialogFragment newInstance() {
        return new OnePayProgressDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }
        return inflater.inflate(R.layout.one_pay_progress_dialog, container, false);
    }

    public void show(FragmentManager manager) {
        this.manager = manager;
        // A cancel() still pending is carried out first, so the same instance can be added again.
        manager.executePendingTransactions();
        if (!isAdded()) {
            show(manager, TAG);
            manager.executePendingTransactions();
        }
    }

    public boolean Showing() {
        return isAdded() && !isRemoving();
    }

    public void cancel() {
        if (isAdded()) {
            dismissAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }
}
