/*
 * Shows a person's HomeVideoListInfo posts as thumbnail rows with a description and a picture tag,
 * and opens a viewer when a thumbnail is tapped. It uses the same item_my_video_layout and view
 * ids as the collected-video list, but picks the viewer and the tag from info.type: 1 is video and
 * 2 is picture. The click handler captures the item object at bind time, so it opens that object
 * even if the list changes afterwards.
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

public class PersonVideoAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List<HomeVideoListInfo> mVideoInfoList;

    public PersonVideoAdapter(Context context, List<HomeVideoListInfo> list) {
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
        final HomeVideoListInfo info = mVideoInfoList.get(position);

        videoHolder.iv_videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A height given as the literal string "null" means the post has no dimensions,
                // and the tap then does nothing.
                if (!info.getImgHeight().equals("null")) {
                    try {
                        // The sizes are parsed as ints and divided as floats, e.g. 1920 over 1080
                        // gives about 1.78. A non-numeric size is caught below and logged, and no
                        // activity starts.
                        float height_net = Integer.parseInt(info.getImgHeight());
                        float width_net = Integer.parseInt(info.getImgWidth());
                        info.proportion = height_net / width_net;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        bundle.putFloat("proportion", info.proportion);
                        intent.putExtra("bundle", bundle);

                        // Only types 1 and 2 set a target class; for any other type the intent is
                        // started with no class set.
                        if (info.type == 1) {
                            intent.setClass(mContext, PlayVideoActivity.class);
                        } else if (info.type == 2) {
                            intent.setClass(mContext, PictureActivity.class);
                        }
                        mContext.startActivity(intent);

                    } catch (Exception e) {
                        LogUtils.e(e.toString());

                    }

                }

            }
        });

        ImageLoaderUtils.displayImage(mVideoInfoList.get(position).fileImg, videoHolder.iv_videoImage);

        String videoContent = mVideoInfoList.get(position).content;


        // Null, empty or literal "null" content falls back to the placeholder.
        if (videoContent == null || videoContent.equals("null") || videoContent.equals("")) {
            videoContent = "无";
        }
        videoHolder.tv_description.setText(videoContent);

        // Type 1 hides the tag with INVISIBLE, which keeps its space, and type 2 shows it; any
        // other type leaves whatever visibility the recycled holder already had.
        if (info.type == 1) {
            videoHolder.iv_picTag.setVisibility(View.INVISIBLE);
        } else if (info.type == 2) {
            videoHolder.iv_picTag.setVisibility(View.VISIBLE);
        }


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
