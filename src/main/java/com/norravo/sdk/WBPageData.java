package com.norravo.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a board and its shapes, in drawing order.
 */
public class WBPageData {
    public int pageId;
    public List<WBShapeData> shapes = new ArrayList<>();
}
