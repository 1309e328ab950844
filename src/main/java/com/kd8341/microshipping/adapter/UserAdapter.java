/*
 * Shows a list of user profiles in a RecyclerView, filling each row with an avatar, nickname,
 * summary, follower count and gender badge from one HomeVideoListInfo. The adapter keeps the
 * caller's list by reference, so the row count and contents follow that list as it is at each
 * bind. Click and long-click callbacks are optional; they are attached to each row while it is
 * bound and hand back the whole list together with the row's position.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.HomeVideoListInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HomeVideoListInfo> homeVideoListInfoList;
    private Context mContext;
    /**
     * Both listeners are read only when a row is bound, so setting one affects only rows bound
     * afterwards.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnLongItemClickListener mOnLongItemClickListener;

    public UserAdapter(Context context, List<HomeVideoListInfo> homeVideoListInfoList) {
        mContext = context;
        this.homeVideoListInfoList = homeVideoListInfoList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;

    }

    public void setOnLongItemClickListener(OnLongItemClickListener OnLongItemClickListener) {
        mOnLongItemClickListener = OnLongItemClickListener;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is a UserHolder, which onBindViewHolder casts to without checking.
        View view = View.inflate(mContext, R.layout.item_user_info, null);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UserHolder userHolder = (UserHolder) holder;
        ImageLoaderUtils.displayImage(homeVideoListInfoList.get(position).getHead(), userHolder.rv_head);
        userHolder.tv_nickName.setText(homeVideoListInfoList.get(position).nickName);
        userHolder.tv_summary.setText(homeVideoListInfoList.get(position).getSummary());
        // The follower count is followed by a suffix meaning "people following", so a concern of
        // 12 shows as "12人关注".
        userHolder.concernCount.setText(homeVideoListInfoList.get(position).getConcern() + "人关注");
        // A gender of 0 picks the female badge; any other value picks the male one.
        if (homeVideoListInfoList.get(position).gender == 0) {
            userHolder.rv_sex.setImageResource(R.mipmap.profile_avatar_genderbadge_female);
        } else {
            userHolder.rv_sex.setImageResource(R.mipmap.profile_avatar_genderbadge_male);
        }

        if (mOnItemClickListener != null) {
            // position is captured when the row is bound, and the callback receives it along with
            // the full list so the listener can look the item up itself.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(homeVideoListInfoList, position);
                }
            });
        }
        if (mOnLongItemClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnLongItemClickListener.onLongClick(homeVideoListInfoList, position);
                    // Returning false reports the long press as not consumed, so the view may
                    // still go on to handle it as a normal click.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size, so items the caller adds or removes are counted once the
        // adapter is notified of the change.
        return homeVideoListInfoList.size();
    }


    class UserHolder extends RecyclerView.ViewHolder {
        private TextView concernCount;
        private RoundedImageView rv_head;
        private RoundedImageView rv_sex;
        private TextView tv_nickName;
        private TextView tv_summary;

        public UserHolder(View itemView) {
            super(itemView);
            concernCount = (TextView) itemView.findViewById(R.id.concernCount);
            rv_head = (RoundedImageView) itemView.findViewById(R.id.rv_head);
            rv_sex = (RoundedImageView) itemView.findViewById(R.id.rv_sex);
            tv_summary = (TextView) itemView.findViewById(R.id.tv_summary);
            tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickName);
        }
    }

    public interface OnLongItemClickListener {
        void onLongClick(List<HomeVideoListInfo> homeVideoListInfo, int position);
    }

    public interface OnItemClickListener {
        void onClick(List<HomeVideoListInfo> homeVideoListInfo, int position);
    }
}
