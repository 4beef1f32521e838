package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for DCloud's WeChat sign-in callback base (WeChat's SDK and sign-in service can't be
 * had here). Like the real one it takes the callback intent, hands on the result and finishes; the
 * result is always a refusal (WeChat's errCode -4, auth denied).
 */
public class AbsWXCallbackActivity extends Activity {
    public static final int ERR_AUTH_DENIED = -4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("errCode", ERR_AUTH_DENIED));
        finish();
    }
}
