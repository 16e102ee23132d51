/*
 * Signals that stopping an operation procedure succeeded; no data is passed and no failure method
 * is declared.
 */
package com.branovan.airfaceclient.presenter;

public interface StopOperationProcedurePresenter {
    void stopOperationProcedureSuccess();
}
