package com.talmedor.edutube.user;

import com.talmedor.edutube.network.ApiResult;

/**
 * Result of a login: the signed-in user, null until setUser is called.
 */
public class UserLoginResult extends ApiResult {

    private User mUser;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }
}
