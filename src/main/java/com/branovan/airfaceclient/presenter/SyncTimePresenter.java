package com.branovan.airfaceclient.presenter;

/**
 * Callback for time sync; success passes t1, t2 and delay as longs.
 */
public interface SyncTimePresenter {
    void syncTimeSuccess(long t1, long t2, long delay);
}
