/* Stand-in for the Sina video SDK's VDVideoListInfo: the ordered list of entries a player plays from. */
package com.sina.sinavideo.sdk.data;

import java.util.ArrayList;
import java.util.List;

public class VDVideoListInfo {
    private final List<VDVideoInfo> mList = new ArrayList<VDVideoInfo>();

    public void addVideoInfo(VDVideoInfo info) {
        mList.add(info);
    }

    public VDVideoInfo getVideoInfo(int index) {
        return mList.get(index);
    }

    public int getVideoListSize() {
        return mList.size();
    }
}
