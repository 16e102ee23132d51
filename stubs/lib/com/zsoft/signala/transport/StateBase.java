// Stand-in for the SignalA client library (com.zsoft.signala), written for this project: one state of a connection.
package com.zsoft.signala.transport;

import com.zsoft.signala.ConnectionState;

public class StateBase {
    private final ConnectionState state;

    public StateBase(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
