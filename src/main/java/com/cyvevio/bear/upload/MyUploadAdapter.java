/*
 * Binds each uploaded work in the list shared with MyUploadActivity to a grid cell showing its
 * masked cover, name and creation time. Tapping a cell opens an image or video detail screen for a
 * result and passes the cell's position. MyUploadActivity then puts the returned item back at that
 * index.
 */
package com.cyvevio.bear.upload;

import android.app.Activity;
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
import com.cyvevio.bear.activity.CartoonDetailActivity;
import com.cyvevio.bear.activity.ImgDetailActivity;
import com.cyvevio.bear.bean.DVideo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class MyUploadAdapter extends RecyclerView.Adapter<MyUploadAdapter.DVideoViewHolder> {
    private Context mDContext;
    private LayoutInflater inflater;
    private ArrayList<DVideo> mList;

    /**
     * Keeps the caller's list rather than a copy, so the activity's edits show once it notifies;
     * the context must be an Activity because the click handler casts it to start screens for a
     * result.
     */
    public MyUploadAdapter(Context context, ArrayList<DVideo> videos) {
        mDContext = context;
        this.mList = videos;
        inflater = LayoutInflater.from(mDContext);
    }

    @Override
    public DVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_myupload, parent, false);
        DVideoViewHolder vh = new DVideoViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DVideoViewHolder holder, final int position) {
        final DVideo item = mList.get(position);

        // The same drawable serves as placeholder, error image and mask, so a missing or failed
        // cover still shows the cell's shape; the cover is center-cropped before masking.
        Glide
                .with(mDContext)
                .load(item.getIcon_url())
                .placeholder(R.mipmap.bg_tem_item_myupload)
                .error(R.mipmap.bg_tem_item_myupload)
                .bitmapTransform(new CenterCrop(mDContext), new MaskTransformation(mDContext, (R.mipmap.bg_tem_item_myupload)))
                .into(holder.img);
        holder.name.setText(item.getName());
        holder.time.setText(item.getCreate_time());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time; it travels to the detail screen and comes
                // back in onActivityResult as the slot to replace.
                if (item.isImg())
                    ImgDetailActivity.actionStart((Activity) mDContext, item, position, MyUploadActivity.mRequestCode);
                else
                    CartoonDetailActivity.actionStart((Activity) mDContext, item, position, MyUploadActivity.mRequestCode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class DVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView time;
        TextView progress;
        public int Tag = 0;

        public DVideoViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
            img = (ImageView) view.findViewById(R.id.imu_img);
            name = (TextView) view.findViewById(R.id.imu_tv_title);
            time = (TextView) view.findViewById(R.id.imu_tv_time);
            progress = (TextView) view.findViewById(R.id.imu_tv_progress);
        }
    }

}
