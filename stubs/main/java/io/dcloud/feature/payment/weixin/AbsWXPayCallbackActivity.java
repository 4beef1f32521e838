package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for DCloud's WeChat pay callback base (WeChat's SDK and pay service can't be had here).
 * Like the real one it takes the callback intent, hands on the result and finishes; the result is
 * always unpaid (WeChat's errCode -2, not paid).
 */
public class AbsWXPayCallbackActivity extends Activity {
    public static final int ERR_UNPAID = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("errCode", ERR_UNPAID));
        finish();
    }
}
