package com.branovan.airfaceclient.presenter;

/**
 * Callback for user info: a uid and a member type, with no failure method.
 */
public interface GetUserInfoPresenter {
    void getUserInfoSuccess(int uid, String type);
}
