/* Stand-in for the Weibo SDK's WeiboMultiMessage: the message a share request carries. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}
