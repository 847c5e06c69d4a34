/*
 * A filter popup that dims the screen below an anchor view and lets the user pick a device from a
 * list plus a start and end time, then reports all four values through FilterListener when the
 * confirm button is pressed. The constructor builds everything and shows the window at once, and
 * the picker callbacks write into the shared fields. Those fields also feed each other: a chosen
 * end time narrows the start picker's range, and a chosen start time becomes the end picker's
 * lower bound.
 */
package com.dalmevik.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevik.app.R;
import com.dalmevik.app.entity.EquipmentEntity;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.TimeUtil;

import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;

public class SelectUsedListWindow extends PopupWindow {

    /**
     * Both stay null until picked in the TimeSelector, then hold its result string in the
     * "yyyy-MM-dd HH:mm" pattern used by the pickers below.
     */
    private String startTime;
    private String endTime;

    /** -1 while no device is picked or preset. */
    private int selectPosition = -1;
    /**
     * Null while selectPosition is -1; otherwise the deviceList entry at selectPosition.
     */
    private EquipmentEntity selectDevice;

    /**
     * defaultIndex must be -1 or a valid index into deviceList, because it is used to index both
     * the name array and the list. deviceList may be null, which leaves the device row inert.
     */
    public SelectUsedListWindow(final Context context, View parent, final List<EquipmentEntity> deviceList, final int defaultIndex, final FilterListener listener) {
        super(context);
        final View view = View.inflate(context, R.layout.dialog_select_used_list, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x90000000));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // Dispatches to the override below, so the window's height is adjusted before it appears;
        // the views are looked up afterwards, from the already set content view.
        showAsDropDown(parent);
        update();
        final TextView tvDevice = view.findViewById(R.id.tv_device);
        final TextView tvStartTime = view.findViewById(R.id.tv_start_time);
        final TextView tvEndTime = view.findViewById(R.id.tv_end_time);
        final String[] deviceArrayData;
        if (deviceList != null) {
            // Names keep deviceList's order, so a position returned by the dialog maps straight
            // back to the entity.
            String[] deviceArray = new String[deviceList.size()];
            for (int i = 0; i < deviceList.size(); i++) {
                deviceArray[i] = deviceList.get(i).getEquipment_number();
            }
            deviceArrayData = deviceArray;
            // Preselect only when a real index is given, so the text, entity and position start
            // out consistent.
            if (defaultIndex != -1) {
                tvDevice.setText(deviceArrayData[defaultIndex]);
                selectDevice = deviceList.get(defaultIndex);
                selectPosition = defaultIndex;
            }
        } else {
           // A null array makes the device row's click handler do nothing.
           deviceArrayData = null;
        }
        view.findViewById(R.id.parent_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceArrayData != null) {
                    DialogUtil.showDialog(context,
                            "选择设备",
                            deviceArrayData, defaultIndex, new DialogCallback() {
                                @Override
                                public void onItemClick(int position, Object content) {
                                    selectDevice = deviceList.get(position);
                                    selectPosition = position;
                                    tvDevice.setText(selectDevice.getEquipment_number());
                                }
                            });
                }
            }
        });
        view.findViewById(R.id.parent_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String beginDate = TimeUtil.getYear(-3, "yyyy-MM-dd HH:mm");
                String endDate = TimeUtil.getTodayDate("yyyy-MM-dd HH:mm");
                // Once an end time exists, the start picker's range ends one day (getDay with -1)
                // before it and begins three years before that, using the same pattern throughout.
                if (endTime != null) {
                    endDate = TimeUtil.getDay(TimeUtil.parse(endTime, "yyyy-MM-dd HH:mm"), -1, "yyyy-MM-dd HH:mm");
                    beginDate = TimeUtil.getYear(TimeUtil.parse(endDate, "yyyy-MM-dd HH:mm"), -3, "yyyy-MM-dd HH:mm");
                }
                TimeSelector selector = new TimeSelector(context, new TimeSelector.ResultHandler() {
                    public void handle(String time) {
                        tvStartTime.setText(time);
                        startTime = time;
                    }
                }, beginDate, endDate);

                selector.setMode(TimeSelector.MODE.YMDHM);
                selector.show();
            }
        });
        view.findViewById(R.id.parent_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //限制到3年前到今天的时间，结束时间要大于开始时间
                String beginDate = TimeUtil.getYear(-3, "yyyy-MM-dd HH:mm");
                String endDate = TimeUtil.getTodayDate("yyyy-MM-dd HH:mm");
                // The end picker cannot go below the chosen start time; its upper bound stays
                // today.
                if (startTime != null) {
                    beginDate = startTime;
                }
                TimeSelector selector = new TimeSelector(context, new TimeSelector.ResultHandler() {
                    public void handle(String time) {
                        tvEndTime.setText(time);
                        endTime = time;
                    }
                }, beginDate, endDate);

                selector.setMode(TimeSelector.MODE.YMDHM);
                selector.show();
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes first. Unpicked values reach the listener as null, or as -1
                // for the position.
                dismiss();
                if (listener != null) {
                    listener.onOk(selectDevice, selectPosition, startTime, endTime);
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // y is relative to the root view, and the popup panel's top is measured in its
                // parent. A finger lifted in the dimmed area above the panel closes the window.
                // Returning true consumes every touch, so nothing under the overlay receives them.
                int height = view.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On Android N and later the height becomes the space left below the anchor. For example,
        // a 1920 px tall display with the anchor's visible bottom at 400 gives a height of 1520.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Receives the final choices; equipment and selectPosition describe the same pick, or null and
     * -1.
     */
    public interface FilterListener {
        void onOk(EquipmentEntity equipment, int selectPosition, String start, String end);
    }
}
