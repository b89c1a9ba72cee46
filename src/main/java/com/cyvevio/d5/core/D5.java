/*
 * Declares a static init method that takes a Context and has an empty body.
 */
package com.cyvevio.d5.core;

import android.content.Context;

public class D5 {
    public static void  init(Context c){

    }
}
