/*
 * Sends client details to the server as a JSON body in a single Config request and stores what
 * comes back in RongRTCSessionManager. On success the version from response header 21 is saved as
 * RongRTC_config_version. When the response body is non-empty, its h264Profile value, or an empty
 * string if that key is absent, is saved as RongRTC_config_profile. Failures are only logged.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import android.text.TextUtils;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

import org.json.JSONObject;

public class ConfigBroker extends BaseBroker {
    public static final int EVENT_CLIENTPARAMS = 0x01;

    private String TAG = "ConfigBroker";

    /**
     * Binds to the BinClient singleton here; the socket itself is fetched again on each request.
     */
    public ConfigBroker() {
        _client = BinClient.getInstance();
    }

    private IBinSocket _socket;

    /**
     * Exceptions thrown while building or sending are caught and discarded, and a disconnected
     * socket skips the send without a log, so the caller gets no sign that nothing went out.
     */
    public void CheckClinetParams(String sdkVersion, String configVersion, String osType, String osVersion, String deviceModel) {
        try {
            _socket = _client.getSocket();
            BinRequest req = getRequest(BinRequestMethod.Config, EVENT_CLIENTPARAMS);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("configVersion", configVersion);
            jsonObject.put("osType", osType);
            jsonObject.put("osVersion", osVersion);
            jsonObject.put("deviceModel", deviceModel);
            addBody(req, new BinBody(jsonObject.toString()));
            FinLog.d("-x--x-x--- Config Request CheckClinetParams: " + jsonObject.toString());

            if (_socket != null && _socket.isConnected()) {
                _socket.getManager().create(req, this).sendRequest();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRespNotOk(byte failedType, BinTransaction trans) {
        FinLog.d("-x--x-x--- Config Response Not OK: " + "failedType: " + failedType);

    }

    @Override
    public void onResponseOk(BinTransaction trans, BinResponse response) {
        int event = getEvent(trans);

        switch (event) {
            case EVENT_CLIENTPARAMS: {
                try {
                    // The version is stored before the body is parsed, so it is kept even if the
                    // JSON parse below throws.
                    String verison = getString(trans.response(), (byte) 21);
                    RongRTCSessionManager.getInstance().put("RongRTC_config_version", verison);

                    String body = "";
                    String profile = "";
                    if (response.getBody() != null)
                        body = response.getBody().getString();
                    // An empty body leaves any stored profile as it was, while a JSON body without
                    // h264Profile overwrites it with "".
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.has("h264Profile"))
                            profile = jsonObject.getString("h264Profile");
                        RongRTCSessionManager.getInstance().put("RongRTC_config_profile", profile);
                    }
                    FinLog.d("-x--x-x--- Config Response: " + "Version: " + verison + " body: " + body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

}
