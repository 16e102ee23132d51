// Stand-in for the Agora RTC SDK (io.agora.rtc), written for this project: the constants the app uses.
package io.agora.rtc;

public class Constants {
    public static final int VIDEO_STREAM_HIGH = 0;
    public static final int VIDEO_STREAM_LOW = 1;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
}
