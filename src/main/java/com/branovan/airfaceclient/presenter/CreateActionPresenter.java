/*
 * Reports creating an action, passing a message string on both success and failure.
 */
package com.branovan.airfaceclient.presenter;

public interface CreateActionPresenter {
    void createActionSuccess(String msg);

    void createActionFail(String msg);
}
