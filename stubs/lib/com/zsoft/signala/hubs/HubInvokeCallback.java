// Stand-in for the SignalA client library (com.zsoft.signala), written for this project: outcome of a client-to-server
// hub call. Called on a background thread.
package com.zsoft.signala.hubs;

public abstract class HubInvokeCallback {
    public abstract void OnResult(boolean succeeded, String response);

    public abstract void OnError(Exception ex);
}
