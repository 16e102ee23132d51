/*
 * Signals logout success with no data, or failure with an error string.
 */
package com.branovan.airfaceclient.presenter;

public interface UserLogoutPresenter  {
    void logoutSuccess();
    void logoutFail(String error);
}
