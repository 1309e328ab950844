/*
 * RecyclerView adapter for answered questions. Each row shows the question, price, date, video
 * length, peek count and the questioner's and answerer's avatars, plus a button whose background
 * depends on the file and whose label depends on the peek state and on who is viewing. Two
 * optional callbacks are attached at bind time: one for the button and one for the whole row. A
 * non-empty answerer head passed to the constructor replaces every row's own courier avatar.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AnswerInfo> mList;
    private Context mContext;
    /**
     * Compared with each row's courierId to choose between the paid-peek label and the plain
     * "view" label.
     */
    private String mCourierId;
    /**
     * An empty string means each row shows its own courierHead; null would throw at the equals
     * check in onBindViewHolder.
     */
    private String mAnswererHead;

    public AnswerListAdapter(Context context, List<AnswerInfo> list, String answererHead, String CourierId) {
        mContext = context;
        mList = list;
        mAnswererHead = answererHead;
        mCourierId = CourierId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the layout params on the item's root view in the XML are not
        // applied.
        View view = View.inflate(mContext, R.layout.item_has_answer, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    //设置item的子控件点击事件
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, List<AnswerInfo> list);
    }

    /**
     * Read only while a row is bound, so rows bound earlier get a newly set listener only when
     * they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;

    }

    //设置item的点击事件
    private OnItemViewClickListener mOnItemViewClickListener;

    public interface OnItemViewClickListener {
        void onItemClick(int position, AnswerInfo info);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        mOnItemViewClickListener = onItemViewClickListener;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.tv_questionDetail.setText(mList.get(position).questionContent);
        holder.tv_answerPrice.setText(mList.get(position).price + "￥");
        holder.tv_answerDate.setText(mList.get(position).qTime);
        // A null timeLength or the literal text "null" shows nothing; otherwise a mark is
        // appended, so "15" shows as "15 '".
        if (mList.get(position).timeLength == null) {
            holder.tv_video_time.setText("");
        } else if (mList.get(position).timeLength.equals("null")) {
            holder.tv_video_time.setText("");
        } else {
            holder.tv_video_time.setText(mList.get(position).timeLength + " '");
        }
        holder.tv_watchCount.setText(mList.get(position).peepNum + "人偷看");
        // String concatenation turns the row's courierId into text so it can be compared with
        // mCourierId.
        String CourierId = "" + mList.get(position).courierId;
        // A file value without "http" gets the image background, and one containing "http" gets
        // the video background.
        if (!mList.get(position).file.contains("http")) {
            holder.tv_btn.setBackgroundResource(R.mipmap.ic_image_background);
        } else {
            holder.tv_btn.setBackgroundResource(R.mipmap.ic_tv_background);
        }
        if (mList.get(position).hasImage) {
            // The img tag's src is a drawable resource id written in decimal, so the getter parses
            // it back to an int. Each side is shrunk by 10 pixels, so a 48x48 drawable is drawn at
            // 38x38.
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable drawable = mContext.getResources().getDrawable(id);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10, drawable.getIntrinsicHeight() - 10);
                    return drawable;
                }
            };
            String img = "<img src='" + R.mipmap.photo + "'/>";
            // Replaces the text set above with the same content plus two spaces, so the icon
            // appended next sits after a gap.
            holder.tv_questionDetail.setText(mList.get(position).questionContent + "  ");

            holder.tv_questionDetail.append(Html.fromHtml(img, imageGetter, null));
        }

        // isPeep 20 shows "view". 10 or 0 shows the paid-peek label to someone other than the
        // answering courier and "view" to that courier. Any other isPeep leaves the button text as
        // it was in the recycled view.
        if (mList.get(position).isPeep == 20) {
            holder.tv_btn.setText("查看");
        } else if (mList.get(position).isPeep == 10 || mList.get(position).isPeep == 0) {
            if (!CourierId.equals(mCourierId)) {
                holder.tv_btn.setText("两元偷看");
            } else {
                holder.tv_btn.setText("查看");
            }
        }

        // equals("") is called on the field itself, so it must not be null.
        if (mAnswererHead.equals("")) {
            ImageLoaderUtils.displayImage(mList.get(position).courierHead, holder.rv_answerer_head);
        } else {
            ImageLoaderUtils.displayImage(mAnswererHead, holder.rv_answerer_head);
        }
        ImageLoaderUtils.displayImage(mList.get(position).userHead, holder.rv_questioner_head);
        // The click reports the position captured at bind time along with the whole list.
        if (mOnItemClickListener != null) {
            holder.tv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position, mList);
                }
            });
        }
        if (mOnItemViewClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemViewClickListener.onItemClick(position, mList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView rv_questioner_head, rv_answerer_head;
        private TextView tv_questionDetail, tv_answerPrice, tv_video_time, tv_answerDate, tv_btn, tv_watchCount;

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
