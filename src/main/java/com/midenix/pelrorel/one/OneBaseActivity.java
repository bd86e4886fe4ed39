package com.midenix.pelrorel.one;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.midenix.pelrorel.application.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens: keeps itself in MyApplication's activity stack while it lives,
 * remembers the screen in front (getForegroundActivity), binds data-binding layouts and asks for
 * runtime permissions.
 */
public class OneBaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    /** The last resumed screen that is not yet destroyed. */
    private static WeakReference<Activity> foregroundActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = MyApplication.getInstance();
        if (application != null) {
            application.addActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication application = MyApplication.getInstance();
        if (application != null) {
            application.removeActivity(this);
        }
        if (foregroundActivity != null && foregroundActivity.get() == this) {
            foregroundActivity = null;
        }
        super.onDestroy();
    }

    /** The screen in front (the last resumed one still alive), or null. */
    public static Activity getForegroundActivity() {
        return foregroundActivity == null ? null : foregroundActivity.get();
    }

    /** Sets the data-binding layout as the content view and returns its binding. */
    public ViewDataBinding bindView(int layoutId) {
        return DataBindingUtil.setContentView(this, layoutId);
    }

    /**
     * True when the permission is granted; otherwise asks for it (the answer arrives in
     * onRequestPermissionsResult with requestCode) and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    /** Whether onDestroy has run for this screen. */
    public boolean isDestroyedCompatible() {
        return isDestroyed();
    }
}
