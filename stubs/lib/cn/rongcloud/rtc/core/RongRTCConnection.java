/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * One media connection with a remote peer. The stand-in carries no media: it writes and reads the
 * session descriptions, reports one host candidate, turns every "a=msid:label track" line of a
 * remote description into a remote stream of that label, and reports the connection as connected
 * once both descriptions are set. Callbacks come asynchronously on the factory's signalling thread.
 */
public class RongRTCConnection {

    public enum TcpCandidatePolicy {ENABLED, DISABLED}

    public enum BundlePolicy {BALANCED, MAXBUNDLE, MAXCOMPAT}

    public enum RtcpMuxPolicy {NEGOTIATE, REQUIRE}

    public enum ContinualGatheringPolicy {GATHER_ONCE, GATHER_CONTINUALLY}

    public enum KeyType {RSA, ECDSA}

    public enum ExternalEncryptType {ExternalEncryptNone, ExternalEncryptFileXor}

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public String encryptFilePath;
        public ExternalEncryptType externalEncryptType = ExternalEncryptType.ExternalEncryptNone;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final ExecutorService signaling;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private int version;
    private boolean disposed;

    RongRTCConnection(Observer observer, ExecutorService signaling) {
        this.observer = observer;
        this.signaling = signaling;
    }

    private void post(final Runnable task) {
        if (!signaling.isShutdown()) {
            signaling.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (RongRTCConnection.this) {
                        if (!disposed) {
                            task.run();
                        }
                    }
                }
            });
        }
    }

    public synchronized boolean addStream(MediaStream stream) {
        return stream != null && !localStreams.contains(stream) && localStreams.add(stream);
    }

    public synchronized void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public synchronized boolean containsStream(MediaStream stream) {
        return localStreams.contains(stream);
    }

    /**
     * In this stub the constraints are ignored; WebRTC applies them, for example whether audio or
     * video is offered for receiving.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("No remote offer to answer");
                } else {
                    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
                }
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                // In this stub the description is stored without being parsed, so malformed SDP
                // still reports onSetSuccess, where WebRTC reports onSetFailure.
                localDescription = sdp;
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                connectIfReady();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                remoteDescription = sdp;
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                updateRemoteStreams(sdp.description);
                connectIfReady();
            }
        });
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * In this stub remote candidates are only kept, and none is used for connecting; WebRTC checks
     * connectivity over them.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        return candidate != null && remoteCandidates.add(candidate);
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate candidate : candidates) {
            remoteCandidates.remove(candidate);
        }
        return true;
    }

    /**
     * No media flows through the stand-in, so there is nothing to report.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        post(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(new StatsReport[0]);
            }
        });
        return !disposed;
    }

    public synchronized void dispose() {
        disposed = true;
        localStreams.clear();
        remoteStreams.clear();
        iceState = IceConnectionState.CLOSED;
    }

    private void connectIfReady() {
        if (localDescription != null && remoteDescription != null && iceState != IceConnectionState.CONNECTED) {
            iceState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(iceState);
            iceState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(iceState);
        }
    }

    private String describe() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(System.identityHashCode(this)).append(" ").append(++version).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE audio video\r\n");
        // In this stub each section always lists only opus and VP8, whatever the device supports.
        section(sdp, "audio", "111 opus/48000/2");
        section(sdp, "video", "96 VP8/90000");
        return sdp.toString();
    }

    private void section(StringBuilder sdp, String kind, String rtpmap) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(rtpmap.split(" ")[0]).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=mid:").append(kind).append("\r\n")
                .append("a=rtpmap:").append(rtpmap).append("\r\n");
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : "audio".equals(kind) ? stream.audioTracks : stream.videoTracks) {
                sdp.append("a=msid:").append(stream.label()).append(" ").append(track.id()).append("\r\n");
            }
        }
    }

    private void updateRemoteStreams(String description) {
        Map<String, MediaStream> named = new LinkedHashMap<>();
        String kind = "";
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.startsWith("a=msid:")) {
                String[] parts = line.substring("a=msid:".length()).trim().split(" ");
                if (parts.length < 2) {
                    continue;
                }
                MediaStream stream = named.get(parts[0]);
                if (stream == null) {
                    stream = remoteStreams.containsKey(parts[0]) ? remoteStreams.get(parts[0]) : new MediaStream(parts[0]);
                    named.put(parts[0], stream);
                }
                // In this stub only the first audio and first video track of each remote stream
                // are kept; WebRTC adds every track the description lists.
                if ("audio".equals(kind) && stream.audioTracks.isEmpty()) {
                    stream.addTrack(new AudioTrack(parts[1]));
                } else if ("video".equals(kind) && stream.videoTracks.isEmpty()) {
                    stream.addTrack(new VideoTrack(parts[1]));
                }
            }
        }
        for (MediaStream gone : new ArrayList<>(remoteStreams.values())) {
            if (!named.containsKey(gone.label())) {
                remoteStreams.remove(gone.label());
                observer.onRemoveStream(gone);
            }
        }
        for (MediaStream stream : named.values()) {
            if (!remoteStreams.containsKey(stream.label())) {
                remoteStreams.put(stream.label(), stream);
                observer.onAddStream(stream);
            }
        }
    }
}
