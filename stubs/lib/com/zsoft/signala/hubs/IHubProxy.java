// Stand-in for the SignalA client library (com.zsoft.signala), written for this project: one hub of a connection.
package com.zsoft.signala.hubs;

import org.json.JSONArray;

public interface IHubProxy {
    void On(String eventName, HubOnDataCallback callback);

    void Invoke(String method, JSONArray args, HubInvokeCallback callback);
}
