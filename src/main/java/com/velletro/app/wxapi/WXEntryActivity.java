/*
 * Adds no code; all behaviour comes from the inherited AbsWXCallbackActivity.
 */
package com.velletro.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity  {
}
