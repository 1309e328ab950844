/*
 * Binds a list of AnswerInfo records into RecyclerView rows. Each row shows the question text,
 * price, date, optional video length, peep count, a "查看" button and two avatars.
 * onCreateViewHolder inflates item_has_answer into a MyViewHolder that caches its child views, and
 * onBindViewHolder fills them for one position. The caller's list is kept by reference, so every
 * count and bind reads its current contents. Both listeners must be set before rows are bound,
 * because a click handler is only attached while its listener is non-null; each callback gets the
 * position captured at bind time and the whole list.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.kd8341.microshipping.util.LogUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class HasAnsweredAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<AnswerInfo> mList;
    private OnItemClickListener mOnItemClickListener;
    private ItemViewClickListener mItemViewClickListener;

    public HasAnsweredAdapter(Context context, List<AnswerInfo> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the RecyclerView is not used when the row root's
        // layout params are resolved.
        View view = View.inflate(mContext, R.layout.item_has_answer, null);
        return new MyViewHolder(view);
    }

    /**
     * Fired only by the "查看" button (tv_btn), not by the whole row; the list is passed so the
     * caller can index it with the position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, List<AnswerInfo> list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void addItemClickListener(ItemViewClickListener listener) {
        mItemViewClickListener = listener;
    }

    /**
     * Fired by a tap anywhere on the row's itemView, with the same arguments as
     * OnItemClickListener.
     */
    public interface ItemViewClickListener {
        void onItemClick(int position, List<AnswerInfo> list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        //问题主要信息
        viewHolder.tv_questionDetail.setText(mList.get(position).questionContent);
        // For questions with an image, the plain text set above is replaced by the text plus two
        // spaces, followed by an inline photo icon.
        if (mList.get(position).hasImage) {

            // Html.fromHtml passes the img src attribute to this getter; that attribute is the
            // decimal resource id of R.mipmap.photo written into the tag below, so parseInt
            // recovers the id.
            Html.ImageGetter imageGetter = new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    // 根据id从资源文件中获取图片对象
                    Drawable d = mContext.getResources().getDrawable(id);
                    // Shrinks the icon by 10 pixels in each dimension from its intrinsic size,
                    // e.g. a 48×48 drawable is drawn at 38×38.
                    d.setBounds(0, 0, d.getIntrinsicWidth() - 10, d.getIntrinsicHeight() - 10);
                    return d;
                }
            };

            viewHolder.tv_questionDetail.setText(mList.get(position).questionContent + "  ");
            Spanned span = Html.fromHtml("<img src='" + R.mipmap.photo + "'/>", imageGetter, null);
            viewHolder.tv_questionDetail.append(span);
        }
        viewHolder.tv_answerPrice.setText("￥ " + mList.get(position).price);
        viewHolder.tv_answerDate.setText(mList.get(position).qTime);
        // A null length, or any string containing "null", leaves the time blank; otherwise a
        // length of "15" shows as "15 '".
        if (mList.get(position).timeLength == null) {
            viewHolder.tv_video_time.setText("");
        } else if (mList.get(position).timeLength.contains("null")) {
            viewHolder.tv_video_time.setText("");
        } else {
            viewHolder.tv_video_time.setText(mList.get(position).timeLength + " '");
        }
        LogUtils.i(String.valueOf(mList.get(position).timeLength));

        viewHolder.tv_watchCount.setText(mList.get(position).peepNum + "人偷看");
        viewHolder.tv_btn.setText("查看");
        // Type 2 with at least one answer image gets the image background; every other row,
        // including type 2 with an empty image list, gets the video background. Both branches set
        // a background, so a recycled holder never keeps the previous row's one.
        if (mList.get(position).type==2&&mList.get(position).answerImageList.size()>0) {
            viewHolder.tv_btn.setBackgroundResource(R.mipmap.ic_image_background);
        } else {
            viewHolder.tv_btn.setBackgroundResource(R.mipmap.ic_tv_background);
        }

        ImageLoaderUtils.displayImage(mList.get(position).answererHead, viewHolder.rv_answerer_head);
        ImageLoaderUtils.displayImage(mList.get(position).userHead, viewHolder.rv_questioner_head);


        // The position used in these callbacks is the one captured at this bind and stays fixed
        // until the row is bound again.
        if (mOnItemClickListener != null) {
            viewHolder.tv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position, mList);

                }
            });
        }
        if (mItemViewClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemViewClickListener.onItemClick(position, mList);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Looks up each child view once by id, so later binds don't repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView rv_questioner_head;
        private RoundedImageView rv_answerer_head;
        private TextView tv_questionDetail, tv_answerPrice, tv_video_time, tv_answerDate;
        private TextView tv_btn;
        private TextView tv_watchCount;


        public MyViewHolder(View itemView) {
            super(itemView);
            rv_questioner_head = (RoundedImageView) itemView.findViewById(R.id.rv_questioner_head);
            rv_answerer_head = (RoundedImageView) itemView.findViewById(R.id.rv_answerer_head);
            tv_questionDetail = (TextView) itemView.findViewById(R.id.tv_questionDetail);
            tv_answerPrice = (TextView) itemView.findViewById(R.id.tv_answerPrice);
            tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
            tv_answerDate = (TextView) itemView.findViewById(R.id.tv_answerDate);
            tv_btn = (TextView) itemView.findViewById(R.id.tv_btn);
            tv_watchCount = (TextView) itemView.findViewById(R.id.tv_watchCount);

        }
    }
}
