/*
 * Reports the outcome of adding a memo, passing a message string on both success and failure.
 */
package com.branovan.airfaceclient.presenter;

public interface AddMemoPresenter {
    void addMemoSuccess(String msg);

    void addMemoFail(String msg);
}
