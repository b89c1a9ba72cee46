/*
 * RecyclerView adapter for seasons. Each item shows a masked cover image and a button carrying the
 * season name in the app typeface. A click on either the item or its button plays the same press
 * sound and opens CartoonActivity with that Season object.
 */
package com.cyvevio.bear.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cyvevio.bear.R;
import com.cyvevio.bear.activity.CartoonActivity;
import com.cyvevio.bear.bean.Season;
import com.cyvevio.bear.core.DDApp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class SeasonAdapter extends RecyclerView
        .Adapter<SeasonAdapter.SeasonViewHolder> {

    private Context mDContext;
    private List<Season> mDatas;

    private LayoutInflater inflater;


    public SeasonAdapter(Context context, List<Season> datas) {
        this.mDContext = context;
        this.mDatas = datas;
        inflater = LayoutInflater.from(mDContext);
    }

    @Override
    public int getItemCount() {

        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder holder, final int position) {


        // A click anywhere on the item opens the season it was bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_index,2);
                CartoonActivity.actionStart(mDContext, mDatas.get(position));
            }
        });
        // The button takes its own clicks instead of passing them to the item view, so it needs
        // its own listener, which does the same thing.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDApp.getInstance().soundEffectUtil.loadSfx(R.raw.press_index,2);
                CartoonActivity.actionStart(mDContext, mDatas.get(position));
            }
        });

        holder.btn.setText(mDatas.get(position).getName());
        // CenterCrop runs before the mask so the cover fills the cell first, and the mask image
        // stands in while loading and on error.
        Glide.with(mDContext)
                .load(mDatas.get(position).getImg_url())
                .placeholder(R.mipmap.bg_mask_season)
                .error(R.mipmap.bg_mask_season)
                .bitmapTransform(new CenterCrop(mDContext), new MaskTransformation(mDContext, R
                        .mipmap.bg_mask_season))
                .into(holder.img);
        // The typeface is set on every bind from DDApp rather than once per holder.
        holder.btn.setTypeface(DDApp.getInstance().getTypeFace());
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = inflater.inflate(R.layout.item_season, parent, false);
        SeasonViewHolder viewHolder = new SeasonViewHolder(view);
        return viewHolder;
    }


    class SeasonViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        Button btn;

        public SeasonViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
            img = (ImageView) view.findViewById(R.id.ics_img);
            btn = (Button) view.findViewById(R.id.ics_btn);
        }
    }


}
