/*
 * RecyclerView adapter for notices. Each item shows a title and a masked image and, when clicked,
 * opens NoticeActivity with that notice's content. Items are read from mDatas by position on each
 * bind, and holders size their views with AutoUtils once, when they are created.
 */
package com.cyvevio.bear.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.NoticeActivity;
import com.cyvevio.bear.bean.Notice;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class NoticeAdapter extends RecyclerView
        .Adapter<NoticeAdapter.NoticeViewHolder> {

    private Context mDContext;
    private List<Notice> mDatas;

    private LayoutInflater inflater;


    public NoticeAdapter(Context context, List<Notice> datas) {
        this.mDContext = context;
        this.mDatas = datas;
        inflater = LayoutInflater.from(mDContext);
    }

    @Override
    public int getItemCount() {

        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, final int position) {


        // The listener captures the bound position and reads the notice only at click time, so it
        // opens whatever is at that index in mDatas when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeActivity.actionStart(mDContext, mDatas.get(position).getContent());
            }
        });

        holder.title.setText(mDatas.get(position).getTitle());
        // The image is requested at a fixed 865 by 611 pixels rather than the view's measured
        // size. CenterCrop and the mask are then applied at that size, and the mask image also
        // serves as the placeholder and the error image.
        Glide.with(mDContext)
                .load(mDatas.get(position).getImg_url())
                .placeholder(R.mipmap.bg_mask_season)
                .error(R.mipmap.bg_mask_season)
                .bitmapTransform(new CenterCrop(mDContext), new MaskTransformation(mDContext, R
                        .mipmap.bg_mask_season))
                .override(865, 611)
                .into(holder.img);
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = inflater.inflate(R.layout.item_notice, parent, false);
        NoticeViewHolder viewHolder = new NoticeViewHolder(view);
        return viewHolder;
    }


    class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView img;

        public NoticeViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
            title = (TextView) view.findViewById(R.id.in_tv_title);
            img = (ImageView) view.findViewById(R.id.in_img);
        }
    }


}
