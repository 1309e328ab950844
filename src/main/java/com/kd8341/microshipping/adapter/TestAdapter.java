/*
 * Binds comment records to rows of a RecyclerView through the onCreate and onBind hooks of
 * BasicRecyclerAdapter: onCreate inflates one item_comment row per holder, and onBind fills that
 * holder's four views from a CommentInfo. Comment text is URL-decoded before it is shown, so the
 * decoding exception passes out through onBind.
 */
package com.kd8341.microshipping.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.CommentInfo;
import com.kd8341.microshipping.util.ImageLoaderUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TestAdapter extends BasicRecyclerAdapter<CommentInfo> {

    private Context mContext;


    public TestAdapter(Context context) {
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // The row is inflated with no parent view, and every holder built here is a MyViewHolder,
        // the type onBind looks for.
        View view = View.inflate(mContext, R.layout.item_comment, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, CommentInfo data) throws UnsupportedEncodingException {
        // Holders of any other type are left unbound.
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            holder.tv_commenter_name.setText(data.getName());
            // Content is stored percent-encoded; URLDecoder turns each %XX sequence back into
            // UTF-8 bytes and each '+' into a space, so "a+b%21" shows as "a b!".
            String strUTF8 = URLDecoder.decode(data.getContent(), "UTF-8");
            holder.tv_comment_content.setText(strUTF8);
            holder.tv_comment_time.setText(data.getCreateTime());
            ImageLoaderUtils.displayImage(data.getHead(), holder.iv_comment_head);
        }
    }


    class MyViewHolder extends BasicRecyclerAdapter.Holder {
        private RoundedImageView iv_comment_head;
        private TextView tv_commenter_name;
        private TextView tv_comment_content;
        private TextView tv_comment_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_comment_head = (RoundedImageView) itemView.findViewById(R.id.iv_comment_head);
            tv_commenter_name = (TextView) itemView.findViewById(R.id.tv_commenter_name);
            tv_comment_content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            tv_comment_time = (TextView) itemView.findViewById(R.id.tv_comment_time);
        }
    }
}
