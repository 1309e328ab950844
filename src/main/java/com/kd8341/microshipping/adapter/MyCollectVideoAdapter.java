/*
 * Lists collected HomeVideoListInfo items as thumbnail rows with a description and a picture tag,
 * and opens a viewer when a thumbnail is tapped. onCreateViewHolder inflates item_my_video_layout
 * into a VideoHolder, and onBindViewHolder fills it and attaches the click handler. On a tap, the
 * item's height-to-width ratio is computed, and the item and ratio are packed into a Bundle. That
 * bundle starts PlayVideoActivity when the item has no images and PictureActivity otherwise. The
 * list is held by reference, so outside changes show on the next bind or count.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.activity.PictureActivity;
import com.kd8341.microshipping.activity.PlayVideoActivity;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.LogUtils;

import java.util.List;

public class MyCollectVideoAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List<HomeVideoListInfo> mVideoInfoList;

    public MyCollectVideoAdapter(Context context, List<HomeVideoListInfo> list) {
        this.mContext = context;
        this.mVideoInfoList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_my_video_layout, null);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoHolder videoHolder = (VideoHolder) holder;

        videoHolder.iv_videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the list at click time, using the position captured when
                // the row was bound.
                HomeVideoListInfo info = mVideoInfoList.get(position);

                // A height given as the literal string "null" means the item has no dimensions,
                // and the tap then does nothing.
                if (!info.getImgHeight().equals("null")) {
                    try {
                        // Both sizes are parsed as ints and widened to float, so the division is
                        // not integer division: height 1080 over width 1920 gives 0.5625. A
                        // non-numeric size throws NumberFormatException, which is caught below,
                        // and no activity starts.
                        float height_net = Integer.parseInt(info.getImgHeight());
                        float width_net = Integer.parseInt(info.getImgWidth());
                        // The ratio is written back onto the shared list item as well as into the
                        // bundle.
                        info.proportion = height_net / width_net;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        bundle.putFloat("proportion", info.proportion);
                        intent.putExtra("bundle", bundle);

                        // An empty image list picks the video player; one or more images pick the
                        // picture viewer.
                        if (info.images.size() <= 0) {
                            intent.setClass(mContext, PlayVideoActivity.class);
                        } else {
                            intent.setClass(mContext, PictureActivity.class);
                        }
                        mContext.startActivity(intent);

                    } catch (Exception e) {
                        LogUtils.e(e.toString());

                    }

                }

            }
        });

        String content = mVideoInfoList.get(position).content;

        // Null, empty or literal "null" content is shown as the placeholder "无".
        if (content == null || content.equals("") || content.equals("null")) {
            content = "无";

        }
        videoHolder.tv_description.setText(content);

        // The tag's visibility is set in both branches, so a recycled holder never keeps the
        // previous row's state.
        if (mVideoInfoList.get(position).images.size() > 0) {
            videoHolder.iv_picTag.setVisibility(View.VISIBLE);
        } else {
            videoHolder.iv_picTag.setVisibility(View.GONE);

        }

        ImageLoaderUtils.displayImage(mVideoInfoList.get(position).getFileImg(), videoHolder.iv_videoImage);

    }

    @Override
    public int getItemCount() {
        return mVideoInfoList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView iv_videoImage, iv_picTag;
        private TextView tv_description;

        public VideoHolder(View itemView) {
            super(itemView);
            iv_videoImage = (ImageView) itemView.findViewById(R.id.iv_videoImage);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            iv_picTag = (ImageView) itemView.findViewById(R.id.iv_picTag);
        }
    }
}
