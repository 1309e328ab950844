/*
 * Shows rejected questions as rows with the questioner's avatar, the question text and the
 * rejection reason. addDatas appends to the caller's list and notifies, while cleanDatas only
 * clears it, so a refresh is cleanDatas followed by addDatas with one notify covering both. A
 * listener from setOnItemClickListener is attached to rows bound after it is set. It gets the
 * bound position and the AnswerInfo at that position, looked up when the click happens.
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
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RejectedAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<AnswerInfo> mList;
    private OnItemClickListener mOnItemClickListener;

    public RejectedAdapter(Context context, List<AnswerInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Clears without notifying the RecyclerView, which keeps showing the old rows until a notify
     * such as the one in addDatas.
     */
    public void cleanDatas() {
        mList.clear();
    }

    /**
     * Takes a raw List, so elements are not type-checked here; callers must pass AnswerInfo
     * objects, because onBindViewHolder reads them as such.
     */
    public void addDatas(List datas) {
        mList.addAll(datas);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_rejected, null);
        return new MyViewHolder(view);
    }

    /**
     * Receives the clicked row's position and its AnswerInfo rather than the whole list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, AnswerInfo answerInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;

        viewHolder.tv_questionContent.setText(mList.get(position).questionContent);
        viewHolder.tv_reason.setText(mList.get(position).rejectedReason);
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is fetched at click time with the position captured at bind, so
                    // after list changes without a rebind it reflects the list's current contents
                    // at that index.
                    mOnItemClickListener.onItemClick(position, mList.get(position));

                }
            });
        }

        ImageLoaderUtils.displayImage(mList.get(position).userHead, viewHolder.rv_questioner_head);
        // For questions with an image, the text is rewritten with two trailing spaces and an
        // inline photo icon appended.
        if (mList.get(position).hasImage) {

            Html.ImageGetter imageGetter = new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    // The src handed to the getter is the decimal resource id of R.mipmap.photo
                    // written into the tag below.
                    int id = Integer.parseInt(source);
                    // 根据id从资源文件中获取图片对象
                    Drawable d = mContext.getResources().getDrawable(id);
                    // Draws the icon 10 pixels smaller than its intrinsic width and height, e.g.
                    // 48×48 becomes 38×38.
                    d.setBounds(0, 0, d.getIntrinsicWidth() - 10, d.getIntrinsicHeight() - 10);
                    return d;
                }
            };

            viewHolder.tv_questionContent.setText(mList.get(position).questionContent + "  ");
            Spanned span = Html.fromHtml("<img src='" + R.mipmap.photo + "'/>", imageGetter, null);
            viewHolder.tv_questionContent.append(span);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Caches the avatar, question text and reason views, looked up once by id.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView rv_questioner_head;
        private TextView tv_questionContent, tv_reason;


        public MyViewHolder(View itemView) {
            super(itemView);
            rv_questioner_head = (RoundedImageView) itemView.findViewById(R.id.rv_questioner_head);
            tv_questionContent = (TextView) itemView.findViewById(R.id.tv_questionContent);
            tv_reason = (TextView) itemView.findViewById(R.id.tv_reason);
        }
    }
}
