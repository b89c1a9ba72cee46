/*
 * Wraps a single int that selects a home-page section; the TYPE_ constants list its values, and
 * the no-arg constructor picks TYPE_HOT.
 */
package com.cyvevio.bear.bean;

import java.io.Serializable;

/**
 * 首页
 */
public class Index implements Serializable {

    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_BEAR_VIDEO = 1;
    public static final int TYPE_TEACHER = 2;
    public static final int TYPE_CHILD = 3;
    public static final int TYPE_BEAR = 4;
    public static final int TYPE_HOT = 5;
    public static final int TYPE_SIGN_UP = 6;

    public int value;

    public Index() {
        this.value = TYPE_HOT;
    }

    public Index(int _value) {
        this.value = _value;
    }



}
