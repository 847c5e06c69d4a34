/*
 * Converts between in-memory lists and JSON array strings with org.json, in two directions. Two
 * methods serialise lists (stream type modes, sniffer results) into a JSON array of objects and
 * return the text. The third method parses a JSON array into SnifferNotifyModule objects, storing
 * every numeric field as a decimal string. No state is shared between calls. Errors never
 * propagate: they are logged through FinLog, and the caller gets an empty string or a partial list
 * instead.
 */
package cn.rongcloud.rtc.engine.binstack.json.parser;

import android.text.TextUtils;

import cn.rongcloud.rtc.engine.binstack.json.module.SnifferModule;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.context.RongRTCContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonManager {
    private static final String TAG = "JsonManager";

    private static final String FLOWTYPE = "flowType";
    private static final String UID = "uid";

    private static final String ARRAYDELAY ="ArrayDelay";
    private static final String HOSTADDR ="HostAddr";

    /**
     * Keys read from each element of the incoming array; org.json lookups are case sensitive, so
     * these spellings must match the payload exactly.
     */
    private static final String IP ="IP";
    private static final String PORT ="Port";
    private static final String INTERVAL ="Interval";
    private static final String COUNT ="Count";
    private static final String PAYLOADSIZE ="PayloadSize";
    private static final String PROTOCAL ="Protocal";

    /**
     * 数组JSON化
     */
    public static String mediaStreamTypeModeArrayToJson(ArrayList<RongRTCContext.MediaStreamTypeMode> mediaStreamTypes){
        // Starting from "" means a null list, or any exception while building, returns an empty
        // string rather than "[]"; an empty list returns "[]".
        String jsonStr = "";
        if(mediaStreamTypes == null){
            FinLog.i(TAG,"Error ： mediaStreamTypes = null!");
        }else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject tmpObj;
                for (int i = 0, count = mediaStreamTypes.size(); i < count; i++) {
                    tmpObj = new JSONObject();
                    // TextUtils.isEmpty is true for both null and "", so a null element or a
                    // missing field still writes the key, with an empty string as its value.
                    tmpObj.put(FLOWTYPE,mediaStreamTypes.get(i) !=null && !TextUtils.isEmpty(mediaStreamTypes.get(i).flowType) ?
                            mediaStreamTypes.get(i).flowType:"");
                    tmpObj.put(UID,mediaStreamTypes.get(i) !=null && !TextUtils.isEmpty(mediaStreamTypes.get(i).uid) ?
                            mediaStreamTypes.get(i).uid:"");
                    jsonArray.put(tmpObj);
                }
                jsonStr = jsonArray.toString();
            }catch (Exception e){
                e.printStackTrace();
                FinLog.i(TAG,"Error ："+e.getMessage());
            }
        }
        return jsonStr;
    }

    /**
     * 数组JSON化
     */
    public static String snifferModuleListToJson(List<SnifferModule> snifferModuleList){
        String jsonStr = "";
        if(snifferModuleList == null){
            FinLog.i(TAG,"Error ： snifferModuleList = null!");
        }else {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject tmpObj;
                for (int i = 0, count = snifferModuleList.size(); i < count; i++) {
                    tmpObj = new JSONObject();
                    // A fresh delay array is made for each element, and the key is written even
                    // when ArrayDelay is null, as an empty array.
                    JSONArray delayArray = new JSONArray();
                    if(snifferModuleList.get(i).ArrayDelay != null){
                        for(float tmp : snifferModuleList.get(i).ArrayDelay){
                            // Boxing selects JSONArray.put(Object), so each value is stored as a
                            // Float instead of being widened through put(double).
                            delayArray.put(Float.valueOf(tmp));
                        }
                    }
                    // For example, one module with delays {12.5, 30} and host "h" becomes a single
                    // object holding a two-element ArrayDelay array and HostAddr "h".
                    tmpObj.put(ARRAYDELAY, delayArray);
                    tmpObj.put(HOSTADDR,snifferModuleList.get(i) !=null && !TextUtils.isEmpty(snifferModuleList.get(i).HostAddr) ?
                            snifferModuleList.get(i).HostAddr:"");
                    jsonArray.put(tmpObj);
                }
                jsonStr = jsonArray.toString();
            }catch (Exception e){
                e.printStackTrace();
                FinLog.i(TAG,"snifferModuleListToJson Error ："+e.getMessage());
            }
        }
        return jsonStr;
    }

    /**
     * JSON化成SnifferNotifyModule类
     */
    public static List<SnifferNotifyModule> jsonToSnifferNotifyModuleList(String jsonStr) {
        List<SnifferNotifyModule> snifferNotifyModules = new ArrayList<>();
        try {
            // nextValue reads only the first JSON value. An object, string or number at the top
            // level leaves the returned list empty.
            Object object = new JSONTokener(jsonStr).nextValue();
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (jsonArray == null) {
                    return snifferNotifyModules;
                }
                JSONObject obj = null;
                String convertStr = null;
                // One buffer is reused for the integer fields and cleared with setLength(0) before
                // each one, so an absent key yields "" rather than the previous field's digits.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws for a non-object element, and the catch below then
                    // returns only the modules parsed before it.
                    obj = jsonArray.getJSONObject(i);
                    SnifferNotifyModule snifferNotifyModule = new SnifferNotifyModule();
                    convertStr = obj.has(IP) ? obj.getString(IP) : "";
                    snifferNotifyModule.setIP(convertStr);
                    stringBuffer.setLength(0);
                    if (obj.has(PORT)) {
                        // For example, "Port":5000 becomes "5000", while an element without Port
                        // gets "".
                        stringBuffer.append(obj.getInt(PORT));
                    }
                    snifferNotifyModule.setPort(stringBuffer.toString());
                    stringBuffer.setLength(0);
                    if (obj.has(INTERVAL)) {
                        stringBuffer.append(obj.getInt(INTERVAL));
                    }
                    snifferNotifyModule.setInterval(stringBuffer.toString());
                    stringBuffer.setLength(0);
                    if (obj.has(COUNT)) {
                        stringBuffer.append(obj.getInt(COUNT));
                    }
                    snifferNotifyModule.setCount(stringBuffer.toString());
                    stringBuffer.setLength(0);
                    if (obj.has(PAYLOADSIZE)) {
                        stringBuffer.append(obj.getInt(PAYLOADSIZE));
                    }
                    snifferNotifyModule.setPayloadSize(stringBuffer.toString());
                    stringBuffer.setLength(0);
                    if (obj.has(PROTOCAL)) {
                        stringBuffer.append(obj.getInt(PROTOCAL));
                    }
                    snifferNotifyModule.setProtocal(stringBuffer.toString());
                    snifferNotifyModules.add(snifferNotifyModule);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FinLog.i(TAG,"jsonToSnifferNotifyModuleList Error ："+e.getMessage());
        }
        return snifferNotifyModules;
    }


}
