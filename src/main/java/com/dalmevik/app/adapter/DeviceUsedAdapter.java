/*
 * Binds device rows showing online state, an ID label, online time, remaining flow and an assigned
 * person. An optional select mode adds a checkbox per row that collects equipment numbers. Flags
 * set from outside (user, viewer, select) decide which parts of a row appear and which name is
 * shown. updateShow opens one row's detail block, and updateTime advances that row's displayed
 * online time by a minute count from TimeUtil.
 */
package com.dalmevik.app.adapter;

import android.annotation.SuppressLint;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.IndexEntity;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceUsedAdapter extends BaseQuickAdapter<IndexEntity, BaseViewHolder> {

    private boolean isViewer = false;
    private boolean isUser = false;
    private boolean isSelectModel = false;
    // 选择模式下选择的设备Id集合
    private List<String> selectDeviceIdList = new ArrayList<>();

    public DeviceUsedAdapter(List<IndexEntity> data) {
        super(R.layout.item_device_used, data);
    }

    public void setSelectModel(boolean selectModel) {
        isSelectModel = selectModel;
        selectDeviceIdList.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否是用户模式
     */
    public void setUser(boolean user) {
        isUser = user;
        // Switching user mode also leaves select mode and drops any picked numbers before
        // redrawing.
        isSelectModel = false;
        selectDeviceIdList.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否是观察者模式
     */
    public void setViewer(boolean viewer) {
        // Does not redraw; the new value takes effect on the next bind or notify.
        isViewer = viewer;
    }

    public String[] getSelectDeviceIds() {
        // Returns null, not an empty array, when nothing is picked; otherwise it returns a copy in
        // the order the boxes were checked.
        String[] deviceIds = null;
        if (selectDeviceIdList.size() != 0) {
            deviceIds = new String[selectDeviceIdList.size()];
            for (int i = 0; i < deviceIds.length; i++) {
                deviceIds[i] = selectDeviceIdList.get(i);
            }
        }
        return deviceIds;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, IndexEntity item) {
        if (item.isOnLine()) {
            helper.setBackgroundRes(R.id.iv_device_img, R.mipmap.ic_device);
            helper.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.text_black));
            helper.setBackgroundRes(R.id.tv_name, R.drawable.selector_stoke_bg_app);
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.app_color));

        } else {
            helper.setBackgroundRes(R.id.iv_device_img, R.mipmap.ic_device_deadline);
            helper.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.text_offline));
            helper.setBackgroundRes(R.id.tv_name, R.drawable.selector_stoke_bg_offline);
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.text_offline));
        }
        // An entry with no equipment number reads ID:无. Otherwise the nickname wins, and the
        // equipment number is used when the nickname is empty.
        helper.setText(R.id.tv_device_name, "ID:" + (item.getEquipment_number() == null ? "无" : (StringUtil.isEmpty(item.getEquipment_nickname()) ? item.getEquipment_number() : item.getEquipment_nickname())));
        helper.setText(R.id.tv_online_time, item.getOnline_time_show());
        helper.setText(R.id.tv_flow, item.getSurplus_flow());
        helper.setText(R.id.tv_post, StringUtil.isEmpty(item.getPost()) ? "未填写" : item.getPost());
        helper.setText(R.id.tv_content, StringUtil.isEmpty(item.getUse_reason()) ? "未填写" : item.getUse_reason());
        helper.setGone(R.id.parent_device_info, item.isShowDetail());
        // setGone removes the checkbox from layout when select mode is off. setVisible below only
        // hides the name badge, so the badge keeps its space.
        helper.setGone(R.id.cbx, isSelectModel);
        helper.setVisible(R.id.tv_name, !isSelectModel);
        // The old listener is taken off first, so showing whether this device is picked leaves
        // the selection as it is.
        helper.setOnCheckedChangeListener(R.id.cbx, null);
        helper.setChecked(R.id.cbx, selectDeviceIdList.contains(item.getEquipment_number()));
        // Online time and flow appear only when neither user nor viewer mode is on.
        helper.setGone(R.id.parent_online_or_flow, !(isUser || isViewer));
        if (isUser) {
            helper.setText(R.id.tv_name, StringUtil.isEmpty(item.getRealname()) ? "未匹配" : item.getRealname());
        } else {
            helper.setText(R.id.tv_name, StringUtil.isEmpty(item.getUser_name()) ? "未匹配" : item.getUser_name());
        }
        // The listener captures this row's entity, so checking or unchecking adds or removes its
        // equipment number in the shared pick list; remove drops only the first match.
        helper.setOnCheckedChangeListener(R.id.cbx, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectDeviceIdList.add(item.getEquipment_number());
                } else {
                    selectDeviceIdList.remove(item.getEquipment_number());
                }
            }
        });
        helper.addOnClickListener(R.id.parent_item);
        helper.addOnClickListener(R.id.iv_map);
        helper.addOnClickListener(R.id.tv_name);
        helper.addOnClickListener(R.id.cbx);
    }

    /**
     * 更新显示隐藏
     */
    public void updateShow(int position, List<IndexEntity> dataList) {
        // A null list means the adapter's current data; position -1 skips the toggle and only
        // reloads the list.
        if (dataList == null) {
            dataList = getData();
        }
        if (dataList.size() >= position) {
            if (position != -1) {
                // Every row is collapsed before the chosen one is flipped, so at most one row
                // shows its detail.
                for (IndexEntity d : dataList) {
                    d.setShowDetail(false);
                }
                IndexEntity indexEntity = dataList.get(position);
                indexEntity.setShowDetail(!indexEntity.isShowDetail());
                dataList.set(position, indexEntity);
            }
            setNewData(dataList);
        }
    }

    /**
     * 更新在线时长
     */
    public void updateTime() {
        List<IndexEntity> dataList = getData();
        if (dataList.size() == 0) {
            return;
        }
        // Only the first row with its detail open is handled. The loop stops there whether or not
        // the time was updated, including when that row's online time is empty.
        for (int i = 0; i < dataList.size(); i++) {
            IndexEntity data = dataList.get(i);
            if (data.isShowDetail()) {
                String onLineTime = data.getOnline_time();
                if (StringUtil.isEmpty(onLineTime)) {
                    break;
                }
                // Each call starts from online_time rather than online_time_show, so the display
                // is always online_time plus the latest minute count.
                int cMinute = TimeUtil.getExpiredMinute(data.getTimes());
                if (cMinute > 0) {
                    // online_time must be hours:minutes; any other shape leaves the row untouched.
                    // Non-digit parts make Integer.valueOf throw NumberFormatException.
                    String[] onLineTimeArr = onLineTime.split(":");
                    if (onLineTimeArr.length == 2) {
                        // 如果cMinute大于60分钟，暂时不做处理
                        int minutes = Integer.valueOf(onLineTimeArr[1]);
                        // Example: 02:15 plus 20 minutes gives 35, which is within the hour, so
                        // the row shows 02:35; single-digit results are zero-padded.
                        if (minutes + cMinute <= 59) {
                            String newMinute = String.valueOf(minutes + cMinute);
                            if (newMinute.length() == 1) {
                                newMinute = "0" + newMinute;
                            }
                            data.setOnline_time_show(onLineTimeArr[0] + ":" + newMinute);
                        } else if (cMinute <= 59) {
                            // 分钟数超过59时进位到小时
                            int hours = Integer.valueOf(onLineTimeArr[0]);
                            // 这里只简单处理下小时累加
                            String newHour = String.valueOf(hours + 1);
                            if (newHour.length() == 1) {
                                newHour = "0" + newHour;
                            }
                            // Example: 02:50 plus 15 minutes gives 65, so the hour becomes 03 and
                            // the minute 65 - 60 = 5, padded to 05, giving 03:05. A sum above 59
                            // with a count above 59 keeps the old display.
                            String newMinute = String.valueOf(minutes + cMinute - 60);
                            if (newMinute.length() == 1) {
                                newMinute = "0" + newMinute;
                            }
                            data.setOnline_time_show(newHour + ":" + newMinute);
                        }
                        // setData replaces the entity at i and refreshes that row.
                        setData(i, data);
                    }
                }
                break;
            }
        }
    }
}
