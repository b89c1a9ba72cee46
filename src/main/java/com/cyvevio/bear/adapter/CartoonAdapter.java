/*
 * RecyclerView adapter that lists a CartoonActivity's videos as numbered, masked thumbnails and
 * marks one of them as focused. mFocusIndex holds the focused position: the bound item at that
 * position is scaled to 105% and every other item is reset to 100%. A click plays a press sound,
 * records the clicked position as focused, refreshes the list and asks the owning CartoonActivity
 * to play that video by position.
 */
package com.cyvevio.bear.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.CartoonActivity;
import com.cyvevio.bear.bean.DVideo;
import com.cyvevio.bear.core.DDApp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class CartoonAdapter extends RecyclerView
        .Adapter<CartoonAdapter.DVideoViewHolder> {

    /**
     * Typed as CartoonActivity rather than Context because clicks call its playVideo.
     */
    private CartoonActivity mDContext;
    private ArrayList<DVideo> mDatas;

    private LayoutInflater inflater;

    /**
     * Starts at 0, so the first item is enlarged before any click.
     */
    private int mFocusIndex = 0;


    public CartoonAdapter(CartoonActivity context, ArrayList<DVideo> datas) {
        this.mDContext = context;
        this.mDatas = datas;
        inflater = LayoutInflater.from(mDContext);
    }

    @Override
    public int getItemCount() {

        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(DVideoViewHolder holder, final int position) {


        DVideo df = mDatas.get(position);
        // CenterCrop runs before the mask, so the image fills the cell before the mask shape is
        // cut out. The mask image also serves as the placeholder and the error image.
        Glide.with(mDContext)
                .load(df.getIcon_url())
                .placeholder(R.mipmap.ic_cartoon_item_mask)
                .error(R.mipmap.ic_cartoon_item_mask)
                .bitmapTransform(new CenterCrop(mDContext), new MaskTransformation(mDContext, R.mipmap
                        .ic_cartoon_item_mask))
                .into(holder.img);

        // Numbers are 1-based: position 0 named Intro shows "1.Intro".
        holder.title.setText((position + 1) + "." + df.getName());


        // Both branches set the scale because holders are recycled. Without the reset, a reused
        // view would keep the enlarged scale.
        if (mFocusIndex == position) {
            holder.itemView.setScaleY(1.05f);
            holder.itemView.setScaleX(1.05f);
        } else {
            holder.itemView.setScaleY(1f);
            holder.itemView.setScaleX(1f);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_icon,1);
                // notifyDataSetChanged only schedules a rebind, so the new mFocusIndex set on the
                // next line is already in place when the items are bound again.
                notifyDataSetChanged();
                mFocusIndex = position;
                mDContext.playVideo(position);
            }
        });
    }

    @Override
    public DVideoViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = inflater.inflate(R.layout.item_cartoon, parent, false);
        DVideoViewHolder viewHolder = new DVideoViewHolder(view);
        return viewHolder;
    }


    class DVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;

        public DVideoViewHolder(View view) {
            super(view);
            // Sizes are adjusted with AutoUtils once per holder instead of on every bind.
            AutoUtils.autoSize(view);
            img = (ImageView) view.findViewById(R.id.ic_img);
            title = (TextView) view.findViewById(R.id.ic_tv_name);
        }
    }


}
