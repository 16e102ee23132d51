/*
 * Delivers a list of OperationInfo entries on success, or an error string when the operation list
 * fails to load.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.OperationInfo;

import java.util.List;

public interface GetOperationListPreseter {
    void getOperationListSuccess(List<OperationInfo> operationList);
    void getOperationListFail(String error);
}
