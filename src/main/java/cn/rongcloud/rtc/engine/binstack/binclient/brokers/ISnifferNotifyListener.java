/*
 * Callback interface that receives a list of SnifferNotifyModule entries at once.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;

import java.util.List;

public interface ISnifferNotifyListener {

    void SnifferNotifyListerner(List<SnifferNotifyModule> modules);

}
