/*
 * Plain mutable bean for account settings: the username and registration texts start empty rather
 * than null, the show-info flag starts false, and the login action starts as NONE.
 */
package com.talmedor.edutube.settings;

public class AccountForm {
    private String mUsername = "";
    private String mRegistration = "";
    private boolean mShowInfo;
    private Action mLoginAction = Action.NONE;

    public AccountForm() {
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getRegistration() {
        return mRegistration;
    }

    public void setRegistration(String registration) {
        mRegistration = registration;
    }

    public boolean isShowInfo() {
        return mShowInfo;
    }

    public void setShowInfo(boolean showInfo) {
        mShowInfo = showInfo;
    }

    public Action getLoginAction() {
        return mLoginAction;
    }

    public void setLoginAction(Action loginAction) {
        mLoginAction = loginAction;
    }

    /**
     * The three values a login action can take; a new form holds NONE until a setter changes it.
     */
    public enum Action {
        NONE,
        REGISTER,
        LOGIN,
    }
}
