/* Stand-in for the AndroidVideoCache HttpProxyCacheServer: no local proxy; media addresses are handed back unchanged. */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        // Returns the address unchanged, where the library gives a local proxy or cached-file
        // address.
        return url;
    }
}
