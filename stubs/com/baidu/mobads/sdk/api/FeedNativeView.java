/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the view that renders a feed ad.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedNativeView extends LinearLayout {
    public FeedNativeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdData(XAdNativeResponse response) {
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(response.getTitle());
        addView(title);
        TextView desc = new TextView(getContext());
        desc.setText(response.getDesc());
        addView(desc);
    }
}
