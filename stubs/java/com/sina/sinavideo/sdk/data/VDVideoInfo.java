/* Stand-in for the Sina video SDK's VDVideoInfo: one playable entry (title and address). */
package com.sina.sinavideo.sdk.data;

public class VDVideoInfo {
    public String mTitle;
    public String mPlayUrl;
}
