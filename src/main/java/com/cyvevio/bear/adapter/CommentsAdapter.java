/*
 * ListView adapter for comments that shows each author's avatar, name, text and like count, with a
 * checkbox to like or unlike. Rows are reused through a ViewHolder stored in the row's tag. A
 * checkbox click updates the Comment object and the shown count at once, and then reqZan posts the
 * comment id with DDApp's token and user id. The reply is only checked for errors, which are shown
 * as a toast.
 */
package com.cyvevio.bear.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.Comment;
import com.cyvevio.bear.core.DDApp;
import com.cyvevio.d5.util.Checking;
import com.cyvevio.d5.util.DT;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {

    Typeface typeFace;
    private Context mContext;
    private List<Comment> list;
    private LayoutInflater inflater;

    public CommentsAdapter(Context context, List<Comment> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A row is inflated and its child views looked up only when no recycled row is passed in.
        // The holder kept in the tag lets later calls skip findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);

            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.ic_iv_head);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.ic_tv_name);
            viewHolder.tvZan = (TextView) convertView.findViewById(R.id.ic_tv_zan);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.ic_tv_content);
            viewHolder.ckZan = (CheckBox) convertView.findViewById(R.id.ic_btn_zan);

            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Comment data = list.get(position);
        // The avatar is loaded only when the head URL is neither null nor blank.
        if (!Checking.isNullorBlank(data.getHead())) {
            Ion.with(mContext, data.getHead())
                    .intoImageView(viewHolder.ivHead);
        }
        viewHolder.tvName.setText(data.getName());
        viewHolder.tvContent.setText(data.getContent());
        viewHolder.tvZan.setText(data.getZan() + "");
        final ViewHolder holder = viewHolder;
        Ion.with(mContext, data.getHead())
                .intoImageView(holder.ivHead);

        // The check state is set on every bind because rows are recycled and would otherwise show
        // another comment's like state.
        if (data.getIs_zan()) {
            viewHolder.ckZan.setChecked(true);
        } else {
            viewHolder.ckZan.setChecked(false);
        }
        viewHolder.ckZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When onClick runs, the checkbox has already toggled, so isChecked gives the new
                // state. For example, a count of 4 becomes 5 on checking and goes back to 4 on
                // unchecking.
                data.setIs_zan(holder.ckZan.isChecked());
                if (holder.ckZan.isChecked()) {
                    data.setZan(data.getZan() + 1);
                    holder.tvZan.setText(data.getZan() + "");
                    // Both branches send the same Praise request with the comment id.
                    reqZan(data.getId());
                } else {
                    data.setZan(data.getZan() - 1);
                    holder.tvZan.setText(data.getZan() + "");
                    reqZan(data.getId());
                }
            }
        });

        return convertView;
    }

    /**
     * On success nothing changes locally, because the flag and count were already updated before
     * the request.
     */
    private void reqZan(final String commentId) {
        Ion.with(mContext, "https://api.kidsvideo.example/Comment/Praise").setBodyParameter("Token", DDApp.getInstance()
                .token).setBodyParameter("Uid", DDApp.getInstance().user.getId())
                .setBodyParameter("CommentId", commentId)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else if (result.isJsonNull()) {
                    DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                } else {
                    // A Code other than 0 is a failure. The server's Msg is shown when present;
                    // otherwise the generic network error is shown.
                    if (result.get("Code").getAsInt() != 0) {
                        if (!result.has("Msg")) {
                            DT.showShort(mContext.getApplicationContext(), R.string.net_error);
                        } else {
                            DT.showShort(mContext.getApplicationContext(), result.get("Msg")
                                    .getAsString());
                        }
                    }
                }
            }
        });

    }


    public static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvZan;
        TextView tvContent;
        CheckBox ckZan;
    }

}
