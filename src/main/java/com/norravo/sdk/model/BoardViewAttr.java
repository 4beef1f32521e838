package com.norravo.sdk.model;

/**
 * 所封装的wbview属性，由外部设置. follow*: take other users' page/scale; async*: send ours.
 */
public class BoardViewAttr {
    public boolean readOnly;
    public boolean followPage;
    public boolean followScale;
    public boolean asyncPage;
    public boolean asyncScale;
}
