package com.cyvevio.d5.ViewHolder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Holds the views of one item layout, found once and kept by id, for CommonAdapter.
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private final Context mContext;
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // Inflated against parent without attaching, so the layout's own params apply; the adapter
        // view adds the row.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get finds this holder again through the tag, so the tag of a row view must not be
        // replaced.
        mConvertView.setTag(this);
    }

    /**
     * Returns the holder of a recycled view, or a new one with a freshly inflated layout.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // convertView must have come from this class; a view with another tag fails the cast.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // a reused view now shows another item
        holder.mPosition = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        // Each id is looked up once per row view and then cached; the id must exist in the item
        // layout.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: the caller's variable type must match the real view class, or the assignment
        // throws ClassCastException.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Loading into a reused ImageView replaces the request it had for its earlier item.
        Glide.with(mContext).load(url).into(view);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url, int placeholder) {
        ImageView view = getView(viewId);
        Glide.with(mContext).load(url).placeholder(placeholder).into(view);
        return this;
    }

    /**
     * @param sizeMultiplier thumbnail size as a fraction of the full image, loaded first
     */
    public ViewHolder setImageByUrl(int viewId, String url, float sizeMultiplier, int placeholder) {
        ImageView view = getView(viewId);
        // Example: 0.1f shows a tenth-size version first, until the full image arrives.
        Glide.with(mContext).load(url).thumbnail(sizeMultiplier).placeholder(placeholder).into(view);
        return this;
    }
}
