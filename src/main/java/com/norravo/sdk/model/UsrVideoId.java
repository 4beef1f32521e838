/*
 * Identifies one video of one user, so it can serve as a map or set key: equals and hashCode both
 * use userId and videoID, and a null userId equals only another null one.
 */
package com.norravo.sdk.model;

import java.util.Objects;

/**
 * One video of one user: equal when userId and videoID are equal.
 */
public class UsrVideoId {
    public String userId;
    public short videoID;

    public UsrVideoId(String userId, short videoID) {
        this.userId = userId;
        this.videoID = videoID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UsrVideoId)) {
            return false;
        }
        UsrVideoId other = (UsrVideoId) o;
        return videoID == other.videoID && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, videoID);
    }

    @Override
    public String toString() {
        // For example user u1 with videoID -1 prints as u1.-1.
        return userId + "." + videoID;
    }
}
