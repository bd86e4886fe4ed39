/*
 * Signs in through PaymentTestHelper and opens the heart coin screen, then waits for the list to
 * load three packages from the server. It checks how the second package is shown, taps it, and
 * checks that the payment method screen starts with that package's price and id.
 */
package com.midenix.pelrorel.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.TestSupport;
import com.midenix.pelrorel.one.payment.OneHeartCoinActivity;
import com.midenix.pelrorel.one.payment.OneSelectMethodOfPaymentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The coin packages come from the stand-in; a tap opens the payment method screen with that
 * package (its order path is SelectMethodTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class HeartCoinTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void coinPackageLeadsToThePaymentMethod() throws Exception {
        PaymentTestHelper.signIn("13800000506", "pass506");
        ActivityController<OneHeartCoinActivity> controller = Robolectric.buildActivity(OneHeartCoinActivity.class).setup();
        OneHeartCoinActivity activity = controller.get();
        try {
            ListView list = (ListView) activity.findViewById(R.id.heart_coin_list);
            // The packages arrive asynchronously, so the looper is idled until the adapter holds
            // all three.
            TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
            // The ListView has no child views without a layout pass, so populateItems creates them
            // and getChildAt(1) becomes the second row.
            shadowOf(list).populateItems();
            assertEquals("300动心币", ((TextView) list.getChildAt(1).findViewById(R.id.heart_coin_name)).getText().toString());
            assertEquals("¥30", ((TextView) list.getChildAt(1).findViewById(R.id.heart_coin_price)).getText().toString());

            shadowOf(list).performItemClick(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(OneSelectMethodOfPaymentActivity.class.getName(), next.getComponent().getClassName());
            // The extra is 3000 for a row shown as ¥30, so the price travels as a hundred times
            // the amount shown.
            assertEquals(3000, next.getIntExtra("price", 0));
            assertEquals(202, next.getIntExtra("pId", 0));
        } finally {
            // Destroyed in finally, so a failed assertion still ends the activity.
            controller.destroy();
        }
    }
}
