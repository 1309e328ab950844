/*
 * Builds variable-height cards for a RecyclerView, one HomeVideoListInfo each, and sizes the cover
 * image so it keeps the source aspect ratio at a fixed width. The ratio worked out while binding
 * is written back onto the item and passed to the optional click listener. That listener has to be
 * set before rows are bound for it to be attached to them. Each card also shows the poster's
 * avatar, a play count, a tag shown for type 2 items and a mark shown when verify_code is 3.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kd8341.microshipping.PaoNanApplication;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class WaterFallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<HomeVideoListInfo> mDatas;
    private OnItemClickListener mListener;
    /**
     * The caller's list, held by reference; getItemCount and every bind read it directly.
     */
    private List<HomeVideoListInfo> mListInfo;

    public WaterFallAdapter(Context context, List<HomeVideoListInfo> listInfos) {
        mDatas = new ArrayList<HomeVideoListInfo>();
        mContext = context;
        mListInfo = listInfos;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.item_water_floor, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ViewGroup.LayoutParams paramsps = myViewHolder.iv_photo.getLayoutParams();
        HomeVideoListInfo info = mListInfo.get(position);
        int type = info.type;
        // The height arrives as a string, and the literal text "null" means no size is known; the
        // image then gets a fixed height of 640 pixels and keeps its layout width.
        if (mListInfo.get(position).getImgHeight().equals("null")) {
            paramsps.height = 640;
        } else {
            paramsps.height = Integer.parseInt(mListInfo.get(position).getImgHeight());
            /**用高除以宽 等比例计算出来的高度*/
            float height_net = paramsps.height;
            // Both size strings must parse as integers, or Integer.parseInt throws.
            float width_net = Integer.parseInt(mListInfo.get(position).getImgWidth());
            // The ratio is stored on the item so that the click callback can pass the same value
            // on.
            mListInfo.get(position).proportion = height_net / width_net;
            paramsps.width = PaoNanApplication.image_width;
            // For example, a 600-high, 300-wide image gives a ratio of 2.0; with an image_width of
            // 360 the view becomes 360 wide by 720 high.
            paramsps.height = (int) (PaoNanApplication.image_width * mListInfo.get(position).proportion);
        }
        myViewHolder.iv_photo.setLayoutParams(paramsps);
        ImageLoaderUtils.displayImage(mListInfo.get(position).getFileImg(), myViewHolder.iv_photo);
        ImageLoaderUtils.displayImage(mListInfo.get(position).getHead(), myViewHolder.iv_user_avatar);
        myViewHolder.tv_playtime.setText(mListInfo.get(position).getPlayTimes());
        final HomeVideoListInfo data = mListInfo.get(position);
        if (mListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For items that took the 640 branch, the ratio passed here is whatever value
                    // the item already held.
                    mListener.onItemClick(position, data, mListInfo.get(position).proportion);
                }
            });
        }

        // Type 1 hides the tag with INVISIBLE, which keeps its space; a type other than 1 or 2
        // leaves the tag as the recycled holder last had it.
        if (type == 1) {
            myViewHolder.iv_picTag.setVisibility(View.INVISIBLE);
        } else if (type == 2) {
            myViewHolder.iv_picTag.setVisibility(View.VISIBLE);
        }
        /**加V的标识*/
        if (info.verify_code == 3) {
            myViewHolder.iv_vip_tag.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE above, removes the mark's space from the layout.
            myViewHolder.iv_vip_tag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mListInfo.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_playtime;
        private RoundedImageView iv_photo;
        private ImageView iv_picTag;
        private ImageView iv_vip_tag;
        private RoundedImageView iv_user_avatar;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_playtime = (TextView) itemView.findViewById(R.id.tv_playtime);
            iv_photo = (RoundedImageView) itemView.findViewById(R.id.iv_photo);
            iv_user_avatar = (RoundedImageView) itemView.findViewById(R.id.iv_user_avatar);
            iv_picTag = (ImageView) itemView.findViewById(R.id.iv_picTag);
            iv_vip_tag = (ImageView) itemView.findViewById(R.id.iv_vip_tag);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T t, float proportion);
    }
}
