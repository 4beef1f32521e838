package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host API (not served by any registry): a JS function handed to a module
 * method; invoke passes one result back to JS.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
