/*
 * Holds the public numeric result codes reported by the engine and translates byte status codes
 * into them. The codes fall into ranges: 1 and 1xxx for failures, 2 and 2xxx for timeouts, 3xxx
 * for network and connection state, 4xxx for tokens, 5xxx for SDP and connection setup, 6xxx and
 * 600xx for local device errors. A static table, filled once when the class loads, maps eight byte
 * values onto OK and the 1xxx failure codes. getResponseCode looks a byte up in that table and
 * falls back to UnDefined, so callers always get an int and never a null.
 */
package cn.rongcloud.rtc;

import java.util.HashMap;

public class RongRTCResponseCode {
    /**
     * Filled only by the static block below and only read afterwards by getResponseCode.
     */
    private static HashMap<Byte,Integer> responeCode = new HashMap<>();
    public static final int OK = 0;
    public static final int Failed = 1;
    public static final int Failed_Error = 1002;
    public static final int Failed_NotAvailable = 1001;
    public static final int Failed_NotExist = 1004;
    public static final int Failed_Trying = 1005;
    public static final int Failed_Busy = 1003;
    public static final int Failed_Unknown = 1006;
    public static final int Failed_NotSupport = 1007;

    public static final int Timeout = 2;
    public static final int Timeout_Heartbeat = 2001;

    public static final int Token_ValidataError = 4001;

    public static final int SDP_OfferError = 5001;
    public static final int SDP_AnswerError = 5002;
    public static final int Connection_RongRTCConnectionFactory_InitFailed = 5003;
    public static final int Connection_SEND_FAILED = 5004;
    public static final int Connection_JoinComplete = 5005;
    public static final int Connection_JoinFailed = 5006;
    public static final int Connection_KeepAliveFailed = 5007;
    public static final int Connection_Socket_InitFailed = 5008;
    public static final int Connection_InsufficientPermissions = 5009;

    public static final int Connection_NoNetwork = 3001;
    public static final int Connection_CMPDisconnected = 3002;
    public static final int Connection_ICEDisconnected = 3003;
    public static final int Connection_ICEConnecting = 3004;
    public static final int Connection_ICEConnected = 3005;
    public static final int Connection_DNSFailed = 3006;
    public static final int Connection_SocketFailed = 3007;

    public static final int Connection_Disconnected = 6000;

    public static final int OpeningCameraFailed = 6001;
    public static final int AudioRecordInitError = 6002;
    public static final int AudioRecordStartError = 6003;
    public static final int AudioRecordError = 6004;
    public static final int GetSupportedPreviewSizesError = 6005;

    /**
     * Returned by getResponseCode for any byte not present in the table.
     */
    public static final int UnDefined = -1;

    /**
     * The camera errors use five-digit codes, so they do not collide with the four-digit 6xxx
     * device errors above.
     */
    public static final int CameraAccessError = 60011;
    public static final int GetCameraCharacteristicsError = 60012;
    public static final int NO_SURFACETEXTURE_CREATED = 60013;
    public static final int START_WITHIN_TIMEOUT = 60014;
    public static final int NOT_POST_TASK = 60015;
    public static final int CAMERA_CAN_NOT_BE_STARTED = 60016;
    public static final int CAMERA_STOP_TIMEOUT = 60017;
    public static final int CAMERA_SERVER_DIED = 60018;
    public static final int FAILED_TO_CONNECT_USING_QUIC = 50061;

    static {
        responeCode.put((byte)-128, OK);
        responeCode.put((byte)-126, Failed_Error);
        responeCode.put((byte)-125, Failed_Busy);
        responeCode.put((byte)-127, Failed_NotAvailable);
        responeCode.put((byte)-124, Failed_NotExist);
        responeCode.put((byte)-80, Failed_Trying);
        responeCode.put((byte)-2, Failed_Unknown);
        responeCode.put((byte)-123, Failed_NotSupport);

    }

    /**
     * For example, (byte)-126 maps to 1002 (Failed_Error), while any byte missing from the table,
     * such as 0, yields -1 (UnDefined).
     */
    public static int getResponseCode(byte code) {
        // Checking containsKey first matters because get on a missing key returns null, and
        // unboxing that null into the int return type would throw a NullPointerException.
        if(responeCode.containsKey(code)) {
            return responeCode.get(code);
        }

        return UnDefined;
    }

}
