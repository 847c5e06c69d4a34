/*
 * Inflates the pop_photo layout into a full-width, focusable popup, wires its three buttons and
 * shows it at once, so constructing it is all a caller does. The camera and album buttons close
 * the popup and then call PhotoUtil.takePhoto or pickPhoto with the activity. The activity must
 * forward its results to PhotoUtil.onActivityResult; cancel only closes.
 */
package com.prilaren.library.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prilaren.library.R;
import com.prilaren.library.utils.PhotoUtil;

/**
 * Bottom sheet that shows itself: take a photo, pick one from the gallery, or cancel. The result
 * comes back to the activity's onActivityResult for PhotoUtil.
 */
public class PhotoPopWindow extends PopupWindow {

    public PhotoPopWindow(final Activity activity, View anchor) {
        // The final true makes the popup focusable, so back closes it.
        super(View.inflate(activity, R.layout.pop_photo, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background for outside touches to dismiss it on older Android
        // releases.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the popup is already gone when the camera app takes over.
                dismiss();
                PhotoUtil.takePhoto(activity);
            }
        });
        view.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PhotoUtil.pickPhoto(activity);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Gravity.BOTTOM with zero offsets puts the popup at the bottom edge of the anchor's
        // window; the anchor supplies only the window token.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
