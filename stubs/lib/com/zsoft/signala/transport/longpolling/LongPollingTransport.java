// Stand-in for the SignalA client library (com.zsoft.signala), written for this project: selects long polling,
// the only transport HubConnection implements.
package com.zsoft.signala.transport.longpolling;

public class LongPollingTransport {
}
