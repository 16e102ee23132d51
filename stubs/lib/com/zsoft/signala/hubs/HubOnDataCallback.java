// Stand-in for the SignalA client library (com.zsoft.signala), written for this project: receives a server-to-client
// hub call; args is the call's argument array. Called on the main looper.
package com.zsoft.signala.hubs;

import org.json.JSONArray;

public abstract class HubOnDataCallback {
    public abstract void OnReceived(JSONArray args);
}
