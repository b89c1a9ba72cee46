/*
 * Feeds a looping gallery on the home page. It reports an endless item count and maps any position
 * onto the list by remainder. Each item shows a fixed background image chosen by the item's
 * Index.value. Recycled views keep their ImageView in a ViewHolder tag, so getView inflates only
 * when no view is passed in.
 */
package com.cyvevio.bear.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.Index;

import java.util.ArrayList;

/**
 * 首页栏目的循环画廊：每个 Index.value 一张图
 */
public class GalleryAdapter extends BaseAdapter {

    // indexed by Index.value (TYPE_RECOMMEND .. TYPE_SIGN_UP)
    private static final int[] IMAGES = {
            R.mipmap.bg_index_0, R.mipmap.bg_index_1, R.mipmap.bg_index_2, R.mipmap.bg_index_3,
            R.mipmap.bg_index_4, R.mipmap.bg_index_5, R.mipmap.bg_index_6
    };

    private Context mDContext;
    ArrayList<Index> list;

    private final LayoutInflater mInflater;

    public GalleryAdapter(Context context, ArrayList<Index> list) {
        super();
        mDContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mDContext);
    }

    @Override
    public int getCount() {
        // The count is effectively unbounded, so scrolling never reaches an end; every position is
        // mapped back onto the real list by remainder.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Example: with 7 items, position 15 returns item 1, because 15 % 7 = 1.
        return list.get(position % list.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout params on the item's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_index2, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.ii_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!list.isEmpty()) {
            // the count is unbounded, so the position wraps around the list
            Index index = list.get(position % list.size());
            // index.value must lie between 0 and 6, the valid indexes of IMAGES.
            viewHolder.img.setImageResource(IMAGES[index.value]);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
    }

}
