/*
 * Signals that deleting an operation succeeded; it carries no data and declares no failure method.
 */
package com.branovan.airfaceclient.presenter;

public interface DeleteOperationPresenter {
    void deleteOperationSuccess();
}
