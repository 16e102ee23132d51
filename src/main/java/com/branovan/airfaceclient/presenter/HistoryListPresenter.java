package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;

import java.util.List;

/**
 * Callback for history operations; success also carries the isLoadMore flag.
 */
public interface HistoryListPresenter {
    void getHistoryListSuccess(List<HistoryRobotOperationEntity> historyOperationList, boolean isLoadMore);
    void getHistoryListFail(String error);
}
