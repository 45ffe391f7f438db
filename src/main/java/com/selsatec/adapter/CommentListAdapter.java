/*
 * Binds each comment to a row showing its user id, text, rating and relative time, reusing
 * recycled rows through a ViewHolder kept in the view's tag. The stored grade string is halved
 * before it reaches the RatingBar, and an empty grade clears the bar so a recycled row does not
 * keep an earlier comment's rating.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.CommentList;
import com.selsatec.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    Context context;
    /**
     * The empty initial list is replaced by the constructor's argument, so the adapter reads the
     * caller's own list and reflects its changes after notifyDataSetChanged.
     */
    List<CommentList.Comment> commentList = new ArrayList<CommentList.Comment>();

    public CommentListAdapter(Context context, List<CommentList.Comment> appCommentList) {
        this.context = context;
        this.commentList = appCommentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a recycled LinearLayout is reused with its tagged ViewHolder; null or any other
        // view leads to a fresh inflate.
        if (convertView != null & convertView instanceof LinearLayout) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.listview_comment, null);
            holder.userText = (TextView) convertView.findViewById(R.id.usertext);
            holder.contentText = (TextView) convertView.findViewById(R.id.contenttext);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.dateText = (TextView) convertView.findViewById(R.id.datetext);
            convertView.setTag(holder);
        }

        holder.userText.setText(commentList.get(position).getUseId());
        holder.contentText.setText(commentList.get(position).getCommentContent());
        // The grade is parsed as a float and halved, so "8" gives a rating of 4.0 and "10" gives
        // 5.0; a non-numeric grade makes Float.valueOf throw NumberFormatException.
        String sorce = commentList.get(position).getCommentGrade();
        if (!StringUtils.isEmpty(sorce)) {
            if (sorce != null) {
                holder.ratingBar.setRating(Float.valueOf(sorce) / 2.0f);
            }
        } else {
            // Reset to zero so a recycled row does not show a previous comment's rating.
            holder.ratingBar.setRating(0);
        }

        holder.dateText.setText(StringUtils.friendly_time(commentList.get(position).getCommentTime()));

        return convertView;
    }

    class ViewHolder {
        TextView userText;
        TextView contentText;
        RatingBar ratingBar;
        TextView dateText;
    }

}
