package com.branovan.airfaceclient.presenter;

/**
 * Callback for user info: a robot id and a user name, with no failure method.
 */
public interface GetUserInfoPresenter {
    void getUserInfoSuccess(int robotId, String userName);
}
