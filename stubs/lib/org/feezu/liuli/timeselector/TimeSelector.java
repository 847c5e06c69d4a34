/*
 * Stand-in for liuli's TimeSelector (org.feezu.liuli.timeselector), which the Maven registry does
 * not serve: a dialog that picks a time between two bounds and hands it back as "yyyy-MM-dd HH:mm".
 */
package org.feezu.liuli.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The dialog is built from the platform DatePicker and TimePicker inside an AlertDialog and opens
 * on the end bound. The library instead draws its own scrolling wheel pickers.
 */
public class TimeSelector {
    public enum MODE {
        YMD, YMDHM
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Date begin;
    private final Date end;
    private MODE mode = MODE.YMDHM;
    private AlertDialog dialog;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public TimeSelector(Context context, ResultHandler handler, String begin, String end) {
        this.context = context;
        this.handler = handler;
        this.begin = parse(begin);
        this.end = parse(end);
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a " + FORMAT + " time: " + time, e);
        }
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.setMinDate(begin.getTime());
        datePicker.setMaxDate(end.getTime());
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setVisibility(mode == MODE.YMDHM ? View.VISIBLE : View.GONE);
        Calendar start = Calendar.getInstance();
        start.setTime(end);
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        content.addView(datePicker);
        content.addView(timePicker);
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        handler.handle(picked());
                    }
                })
                .show();
    }

    /**
     * The picked time, kept between the two bounds.
     */
    String picked() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                mode == MODE.YMDHM ? timePicker.getHour() : 0, mode == MODE.YMDHM ? timePicker.getMinute() : 0);
        Date time = calendar.getTime();
        if (time.before(begin)) {
            time = begin;
        } else if (time.after(end)) {
            time = end;
        }
        return new SimpleDateFormat(FORMAT, Locale.US).format(time);
    }
}
