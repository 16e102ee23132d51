// Stand-in for the SignalA client library (com.zsoft.signala), written for this project: connection states.
package com.zsoft.signala;

public enum ConnectionState {
    Connecting,
    Connected,
    Disconnecting,
    Disconnected
}
