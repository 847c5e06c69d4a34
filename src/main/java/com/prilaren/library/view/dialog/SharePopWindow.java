/*
 * Builds a full-width, content-high, focusable popup from the pop_share layout and fills its grid
 * with one ImageView per drawable id passed in. It shows itself at the bottom of the anchor's
 * window before the constructor returns. Because the popup is already on screen by then, callers
 * attach the cancel and item listeners afterwards. The position passed to an item listener is the
 * icon's index in icons.
 */
package com.prilaren.library.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.prilaren.library.R;

/**
 * Bottom sheet of share targets, one icon each, in the order given; it shows itself.
 */
public class SharePopWindow extends PopupWindow {
    private final View btnCancel;
    private final GridView grid;

    public SharePopWindow(Activity activity, View anchor, final int... icons) {
        super(View.inflate(activity, R.layout.pop_share, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable set just above, this lets a touch outside the
        // sheet dismiss it.
        setOutsideTouchable(true);
        grid = getContentView().findViewById(R.id.grid_share);
        btnCancel = getContentView().findViewById(R.id.btn_cancel);
        // One column per icon keeps every target on a single row; with four icons, the grid has
        // four columns.
        grid.setNumColumns(icons.length);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return icons.length;
            }

            @Override
            public Object getItem(int position) {
                // Returns the drawable id boxed as an Integer; item ids are simply positions.
                return icons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The recycled view is reused only when it is an ImageView; otherwise a new one is
                // created for the grid's context.
                ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                // Each cell fills its column's width and is a fixed 160 pixels tall, whatever the
                // screen density.
                icon.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(icons[position]);
                return icon;
            }
        });
        // The anchor only supplies the window; Gravity.BOTTOM with zero offsets puts the sheet on
        // that window's bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        grid.setOnItemClickListener(listener);
    }
}
