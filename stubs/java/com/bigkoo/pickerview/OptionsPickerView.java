/* Stand-in for Android-PickerView's OptionsPickerView: a dialog with one wheel over the list's texts and a confirm button. */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog mDialog;
    private final TextView mTitle;
    private final NumberPicker mWheel;
    private ArrayList<T> mItems;
    private boolean mCyclic = true;
    private int mSelected;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setVisibility(View.GONE);
        mWheel = new NumberPicker(context);
        mWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean chosen = mItems != null && !mItems.isEmpty();
                if (chosen) {
                    mSelected = mWheel.getValue();
                }
                mDialog.dismiss();
                if (chosen && mListener != null) {
                    // Options 2 and 3 are always 0 here, unlike the library, whose linked second
                    // and third wheels report their own indices.
                    mListener.onOptionsSelect(mSelected, 0, 0);
                }
            }
        });
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(mTitle, fill);
        root.addView(mWheel, fill);
        root.addView(confirm, fill);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
    }

    /** Keeps the list itself: changes made to it later show on the next show(). */
    public void setPicker(ArrayList<T> items) {
        mItems = items;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        mSelected = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        int count = mItems == null ? 0 : mItems.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            T item = mItems.get(i);
            texts[i] = String.valueOf(item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : item);
        }
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(texts.length - 1);
        mWheel.setDisplayedValues(texts);
        mWheel.setWrapSelectorWheel(mCyclic);
        mWheel.setValue(Math.max(0, Math.min(mSelected, texts.length - 1)));
        mDialog.show();
    }
}
