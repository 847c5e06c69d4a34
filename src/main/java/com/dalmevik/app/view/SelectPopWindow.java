/*
 * Does all its work in the constructor. It inflates the layout, marks the items, wires the list
 * and the OK button, and shows itself at the bottom of the anchor's window, so building one is the
 * same as showing it. The items list belongs to the caller, and the check flags are written
 * straight into it.
 */
package com.dalmevik.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.SelectAdapter;
import com.dalmevik.app.entity.SelectEntity;

import java.util.List;

/**
 * Bottom sheet with a title and one choice out of a list; it shows itself with the choice at
 * selectedIndex marked. A tap marks a row and reports it; OK reports onOk and closes the sheet.
 */
public class SelectPopWindow extends PopupWindow {

    public interface ItemClickListener {
        void onItemClick(SelectEntity selectEntity, int position);

        void onOk();
    }

    public SelectPopWindow(Activity activity, View anchor, String title, final List<SelectEntity> items, int selectedIndex,
                           final ItemClickListener listener) {
        // The final true makes the window focusable, so it takes back presses and taps. Together
        // with setOutsideTouchable, a tap outside dismisses it, which relies on the background set
        // just below.
        super(View.inflate(activity, R.layout.pop_select, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
        setOutsideTouchable(true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        for (int i = 0; i < items.size(); i++) {
            // A selectedIndex outside 0 to size-1, such as -1, leaves every item unchecked.
            items.get(i).setCheck(i == selectedIndex);
        }
        final SelectAdapter adapter = new SelectAdapter(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View row, int position) {
                for (int i = 0; i < items.size(); i++) {
                    // Clearing every other flag keeps at most one item checked, and
                    // notifyDataSetChanged redraws all rows so the old mark disappears.
                    items.get(i).setCheck(i == position);
                }
                adapter.notifyDataSetChanged();
                listener.onItemClick(items.get(position), position);
            }
        });
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before onOk runs. onOk carries no choice, so the caller
                // must keep the one last reported by onItemClick.
                dismiss();
                listener.onOk();
            }
        });
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
