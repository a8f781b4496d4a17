/*
 * Declares private fields for a room id, a celebrity id, a title and an active flag, and offers
 * only a no-argument constructor.
 */
package com.talmedor.edutube.celebrity;

public class CelebrityChatroom {

    private int mRoomId;
    private int mCelebrityId;
    private String mTitle;
    private boolean mActive;

    public CelebrityChatroom() {
    }

}
