/*
 * Meeting member record: user id, nickname, and audio and video status, initially ACLOSE and
 * VCLOSE.
 */
package com.norravo.sdk.model;

public class MemberInfo {
    public String userId;
    public String nickName;
    public ASTATUS audioStatus = ASTATUS.ACLOSE;
    public VSTATUS videoStatus = VSTATUS.VCLOSE;
}
