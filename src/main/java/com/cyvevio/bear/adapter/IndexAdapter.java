/*
 * Adapter that shows DActivity images in an endlessly repeating list. getCount reports
 * Integer.MAX_VALUE, and getView maps any position onto the list with a modulo, then loads that
 * item's image with Glide using a center crop and a mask. Rows reuse a holder kept in the view
 * tag.
 */
package com.cyvevio.bear.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cyvevio.bear.R;
import com.cyvevio.bear.bean.DActivity;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.MaskTransformation;

public class IndexAdapter extends BaseAdapter {

    private Context mDContext;
    ArrayList<DActivity> list;

    private final LayoutInflater mInflater;

    public IndexAdapter(Context context, ArrayList<DActivity> list) {
        super();
        mDContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mDContext);
    }

    @Override
    public int getCount() {
        // The count is effectively unbounded, so scrolling does not reach an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A negative position is shifted up by one list length: -1 with 3 items becomes 2. The
        // modulo below then maps large positions, so 7 with 3 items gives index 1.
        position = position<0?position+list.size():position;
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_index2, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.ii_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // With an empty list no image is loaded, which also avoids a modulo by zero.
        if (!list.isEmpty()) {
            // the count is unbounded, so the position wraps around the list
            DActivity da = list.get(position%list.size());
            // Glide is bound to the application context, so loads follow the application's
            // lifecycle rather than a screen's.
            Glide.with(mDContext.getApplicationContext()).load(da.getImg_url())
                    .placeholder(R.mipmap.bg_mask_notice)
                    .error(R.mipmap.bg_mask_notice)
                    .bitmapTransform(new CenterCrop(mDContext), new MaskTransformation(mDContext, R
                            .mipmap.bg_mask_notice))
                    .into(viewHolder.img);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
    }

}
