/*
 * Adds no code; all behaviour comes from the inherited AbsWXPayCallbackActivity.
 */
package com.velletro.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity  {
}
