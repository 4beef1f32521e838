/*
 * Builds each WeChat callback activity with Robolectric from an empty intent, then checks that it
 * finishes straight away, cancelled, with WeChat's errCode in its result intent.
 */
package com.velletro.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Each WeChat callback activity starts, hands its result on and finishes. */
@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
    private static void assertFinishesWith(Class<? extends Activity> type, int errCode) {
        // setup() takes the activity through create, start and resume, and onCreate has already
        // finished it by then.
        Activity activity = Robolectric.buildActivity(type, new Intent()).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // getIntExtra defaults to 0, so a missing errCode fails unless 0 is expected.
        assertEquals(errCode, shadow.getResultIntent().getIntExtra("errCode", 0));
    }

    @Test
    public void signInIsRefusedAndPayIsUnpaid() {
        // Sign-in yields -4 (auth denied) and pay yields -2 (not paid).
        assertFinishesWith(WXEntryActivity.class, -4);
        assertFinishesWith(WXPayEntryActivity.class, -2);
    }
}
