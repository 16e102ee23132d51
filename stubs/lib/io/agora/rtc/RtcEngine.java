// Stand-in for the Agora RTC SDK (io.agora.rtc), written for this project: no media, only channel membership between engines in this process.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Engines that join the same channel name in this process see each other join and leave. Every
 * callback is posted to the main looper. Apart from membership, the calls only record state.
 */
public class RtcEngine {
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int USER_OFFLINE_QUIT = 0;

    /** Channel name to the engines in it, in joining order. Guarded by itself. */
    private static final Map<String, List<RtcEngine>> sChannels = new HashMap<>();
    /** The engine the static destroy() releases: the one the last create() returned. */
    private static RtcEngine sCurrent;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private VideoEncoderConfiguration videoConfig;
    private final Set<Integer> mutedRemoteAudio = new HashSet<>();
    private boolean allRemoteAudioMuted;
    private boolean localAudioMuted;
    private int switchCameraCount;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sCurrent = new RtcEngine(handler);
        return sCurrent;
    }

    /** An engine for a device stand-in (stubs/backend): the static destroy() leaves it alone. */
    public static RtcEngine createDevice(IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /**
     * A plain SurfaceView that never shows video, unlike the SDK's renderer view.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Releases the engine the last create() returned; it leaves its channel if still in one. */
    public static synchronized void destroy() {
        if (sCurrent != null) {
            sCurrent.leaveChannel();
            sCurrent = null;
        }
    }

    /**
     * The token and app ID are not checked and no server is contacted; a uid of 0 stays 0 here,
     * whereas the SDK would assign a uid and report it in onJoinChannelSuccess.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, final int optionalUid) {
        synchronized (sChannels) {
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = optionalUid;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onJoinChannelSuccess(channelName, optionalUid, 0);
                }
            });
            List<RtcEngine> members = sChannels.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                sChannels.put(channelName, members);
            }
            for (RtcEngine other : members) {
                other.seeRemoteUser(this);
                seeRemoteUser(other);
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (sChannels) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = sChannels.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                sChannels.remove(channel);
            }
            final int leftUid = uid;
            for (final RtcEngine other : members) {
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT);
                    }
                });
            }
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                }
            });
            channel = null;
        }
        return 0;
    }

    /** Reports remote as a user whose first video and audio frames have arrived. */
    private void seeRemoteUser(RtcEngine remote) {
        final int remoteUid = remote.uid;
        VideoEncoderConfiguration config = remote.videoConfig;
        // Reported sizes come from the remote engine's configuration, or 640x360 without one, not
        // from decoded frames as in the SDK.
        final int width = config != null ? config.dimensions.width : 640;
        final int height = config != null ? config.dimensions.height : 360;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onUserJoined(remoteUid, 0);
                handler.onFirstRemoteVideoDecoded(remoteUid, width, height, 0);
                handler.onFirstRemoteAudioDecoded(remoteUid, 0);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Like the setters below it up to setRemoteVideoStreamType, this ignores its arguments and
     * returns 0, except setVideoEncoderConfiguration, which records its config; the SDK applies
     * these settings.
     */
    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFileSize(int fileSizeInKBytes) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoConfig = config;
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    /**
     * The mute calls and switchCamera only record state for the getters below; the SDK changes
     * real audio and camera.
     */
    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteAudio.add(uid);
        } else {
            mutedRemoteAudio.remove(uid);
        }
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int switchCamera() {
        switchCameraCount++;
        return 0;
    }

    /** Whether muteRemoteAudioStream(uid, true) is in effect; muteAllRemoteAudioStreams is separate. */
    public synchronized boolean isRemoteAudioMuted(int uid) {
        return mutedRemoteAudio.contains(uid);
    }

    public synchronized boolean isAllRemoteAudioMuted() {
        return allRemoteAudioMuted;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized int getSwitchCameraCount() {
        return switchCameraCount;
    }
}
