/*
 * Shows each AnswerInfo in the caller's list as a row with the asker's head, the question, the
 * price and the time. Row taps are reported through an optional listener. The list is read live on
 * each count, bind and tap, so the caller must call a notify method after changing it.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.AnswerInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 还未回答的问题列表：问题内容、悬赏金额和提问时间。列表按引用持有，由调用者刷新。
 */
public class NoAnsweredAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<AnswerInfo> mList;
    private OnItemClickListener mOnItemClickListener;

    public NoAnsweredAdapter(Context context, List<AnswerInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AnswerInfo answerInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout params of the row's
        // XML root.
        View view = View.inflate(mContext, R.layout.item_no_answer, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        AnswerInfo answerInfo = mList.get(position);
        viewHolder.tv_questionContent.setText(answerInfo.questionContent);
        // For example, a price of 20 shows as the yuan sign, a space, then 20.
        viewHolder.tv_answerPrice.setText("￥ " + answerInfo.price);
        viewHolder.tv_answerDate.setText(answerInfo.qTime);
        ImageLoaderUtils.displayImage(answerInfo.userHead, viewHolder.rv_questioner_head);
        // A new listener is set on every bind, so the captured position is the one this row now
        // shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after binding still receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView rv_questioner_head;
        private TextView tv_questionContent, tv_answerPrice, tv_answerDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            rv_questioner_head = (RoundedImageView) itemView.findViewById(R.id.rv_questioner_head);
            tv_questionContent = (TextView) itemView.findViewById(R.id.tv_questionContent);
            tv_answerPrice = (TextView) itemView.findViewById(R.id.tv_answerPrice);
            tv_answerDate = (TextView) itemView.findViewById(R.id.tv_answerDate);
        }
    }
}
