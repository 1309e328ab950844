/*
 * Supplies this app's pull-to-refresh header and load-more footer to XListView. initView inflates
 * both layouts and assigns the inherited header and footer fields that the base list drives, plus
 * the arrow image used in the refresh header.
 */
package com.kd8341.microshipping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kd8341.microshipping.R;

import newx.widget.XListView;

public class KdListView extends XListView {

    public KdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layouts' root layout parameters are not applied
        // until the views are added to the list.
        headerView = (LinearLayout) inflater.inflate(R.layout.pull_refresh_header, null);
        headerViewText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        headerViewProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        headerViewLastUpdated = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
        headerViewImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        footerView = (LinearLayout) inflater.inflate(R.layout.pull_load_footer, null);
        footerViewProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        footerViewText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        refreshArrowRes = R.mipmap.pullrefresh_arrow;
    }
}
