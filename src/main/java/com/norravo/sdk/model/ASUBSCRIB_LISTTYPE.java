package com.norravo.sdk.model;

/**
 * In separate audio subscription, whether the user list is the users heard or the users muted.
 */
public enum ASUBSCRIB_LISTTYPE {
    ASUBSCRIB_WHITELIST,
    ASUBSCRIB_BLACKLIST
}
