/*
 * Delivers the boolean isExit result on success, or an error string on failure.
 */
package com.branovan.airfaceclient.presenter;

public interface IsExitPresenter {
    void  getIsExitSuccess(boolean isExit);
    void getIsExitFail(String error);
}
