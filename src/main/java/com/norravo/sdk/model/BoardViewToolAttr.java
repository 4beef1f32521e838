package com.norravo.sdk.model;

/**
 * 所封装的工具属性，由外部设置. Pen width and colour are WBMgrHelper's pixel and colour modes.
 */
public class BoardViewToolAttr {
}
