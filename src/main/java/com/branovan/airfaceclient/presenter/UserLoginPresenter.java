/*
 * Reports login, passing a user-info string on success or an error string on failure.
 */
package com.branovan.airfaceclient.presenter;

public interface UserLoginPresenter {
    void loginSuccess(String userInfo);
    void loginfail(String error);
}
