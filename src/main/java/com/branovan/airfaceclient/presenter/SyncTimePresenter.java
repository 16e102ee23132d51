package com.branovan.airfaceclient.presenter;

/**
 * Callback for time sync; success passes the client's t1 and the server's t2 and t3 as longs.
 */
public interface SyncTimePresenter {
    void syncTimeSuccess(long clientT1, long serverT2, long serverT3);
}
