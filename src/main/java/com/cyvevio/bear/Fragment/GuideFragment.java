/*
 * Shows a five-page guide overlay whose current page is the step number stored through User. The
 * first image matches the stored step. Each tap on the root view advances the image and saves the
 * next step, so the guide resumes where it stopped. A tap while at step 4 removes the fragment
 * tagged "guide" from its manager.
 */
package com.cyvevio.bear.Fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvevio.bear.R;
import com.cyvevio.bear.core.User;

public class GuideFragment extends BaseFragment {
    View mRootView;
    ImageView mImg;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.f_guide, container, false);
        mImg = (ImageView) mRootView.findViewById(R.id.fg_img);
        // A stored step outside 0 to 4 matches no case and leaves the image unset.
        switch (User.getGuideStep(getContext())) {
            case 0:
                mImg.setImageResource(R.mipmap.ic_guide_0);
                break;
            case 1:
                mImg.setImageResource(R.mipmap.ic_guide_1);
                break;
            case 2:
                mImg.setImageResource(R.mipmap.ic_guide_2);
                break;
            case 3:
                mImg.setImageResource(R.mipmap.ic_guide_3);
                break;
            case 4:
                mImg.setImageResource(R.mipmap.ic_guide_4);
                break;
        }

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The step is read again from storage on every tap instead of being kept in a
                // field. For example, with 2 stored, a tap shows page 3 and stores 3.
                switch (User.getGuideStep(getContext())) {
                    case 0:
                        mImg.setImageResource(R.mipmap.ic_guide_1);
                        User.setGuideStep(getContext().getApplicationContext(), 1);
                        break;
                    case 1:
                        mImg.setImageResource(R.mipmap.ic_guide_2);
                        User.setGuideStep(getContext().getApplicationContext(), 2);
                        break;
                    case 2:
                        mImg.setImageResource(R.mipmap.ic_guide_3);
                        User.setGuideStep(getContext().getApplicationContext(), 3);
                        break;
                    case 3:
                        mImg.setImageResource(R.mipmap.ic_guide_4);
                        User.setGuideStep(getContext().getApplicationContext(), 4);
                        break;
                    case 4:
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        // Removal depends on this fragment having been added under the tag
                        // "guide"; the lookup finds it by that tag.
                        BaseFragment mGuideFragment = (BaseFragment) fm.findFragmentByTag("guide");
                        transaction.remove(mGuideFragment);
                        transaction.commit();
                        break;
                }
            }
        });
        return mRootView;
    }
}
