/*
 * Reports binding a uid, passing the same int uid whether binding succeeds or fails.
 */
package com.branovan.airfaceclient.presenter;

public interface BindUidPresenter {
    void bindUidSuccess(int uid);

    void bindUidFail(int uid);
}
