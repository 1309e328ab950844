/*
 * Binds HomeVideoListInfo entries as followed-user rows: avatar, nickname, summary, follower count
 * and a gender badge. The caller's list is kept by reference and read on every bind and count. The
 * listener from setOnItemClickListener is attached to each row's itemView during binding, so it
 * only takes effect on rows bound after it is set. It receives the whole list and the position
 * fixed at bind time.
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

public class MyConcernAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<HomeVideoListInfo> homeVideoListInfoList;
    private OnItemClickListener mOnItemClickListener;

    public MyConcernAdapter(Context context, List<HomeVideoListInfo> list) {
        this.mContext = context;
        this.homeVideoListInfoList = list;
    }


    /**
     * Fired by a tap anywhere on the row; the list comes first and the position second, the
     * reverse of the other adapters' callbacks.
     */
    public interface OnItemClickListener {
        void onClick(List<HomeVideoListInfo> list, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_user_info, null);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        UserHolder userHolder = (UserHolder) holder;

        ImageLoaderUtils.displayImage(homeVideoListInfoList.get(position).getHead(), userHolder.rv_head);
        userHolder.tv_nickName.setText(homeVideoListInfoList.get(position).nickName);
        userHolder.tv_summary.setText(homeVideoListInfoList.get(position).getSummary());
        // The follower count is concatenated with "人关注", so 12 shows as "12人关注".
        userHolder.concernCount.setText(homeVideoListInfoList.get(position).getConcern() + "人关注");
        // Only gender 0 gets the female badge; every other value, not just 1, gets the male badge,
        // and a badge is always set, so recycled rows are overwritten.
        if (homeVideoListInfoList.get(position).gender == 0) {
            //0代表女性
            userHolder.rv_sex.setImageResource(R.mipmap.profile_avatar_genderbadge_female);

        } else {
            userHolder.rv_sex.setImageResource(R.mipmap.profile_avatar_genderbadge_male);

        }

        if (mOnItemClickListener != null) {
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(homeVideoListInfoList, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return homeVideoListInfoList.size();
    }

    /**
     * Caches the avatar, gender badge and three text views, looked up once by id.
     */
    class UserHolder extends RecyclerView.ViewHolder {
        private RoundedImageView rv_head, rv_sex;
        private TextView tv_summary, tv_nickName, concernCount;

        public UserHolder(View itemView) {
            super(itemView);
            concernCount = (TextView) itemView.findViewById(R.id.concernCount);
            rv_head = (RoundedImageView) itemView.findViewById(R.id.rv_head);
            rv_sex = (RoundedImageView) itemView.findViewById(R.id.rv_sex);
            tv_summary = (TextView) itemView.findViewById(R.id.tv_summary);
            tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickName);
        }
    }
}
