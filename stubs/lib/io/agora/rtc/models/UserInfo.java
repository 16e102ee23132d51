// Stand-in for the Agora RTC SDK (io.agora.rtc), written for this project: only used as a field type.
package io.agora.rtc.models;

public class UserInfo {
}
