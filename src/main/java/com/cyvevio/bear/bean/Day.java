/*
 * Plain holder for a calendar cell, with a numeric value and sign and able flags set by the
 * constructors and read through public fields.
 */
package com.cyvevio.bear.bean;

import java.io.Serializable;

/**
 * 日历
 */
public class Day implements Serializable {

    public int value;
    public boolean sign;
    public boolean able;

    public Day() {
        this.value = 5;
        this.sign = false;
        this.able = false;
    }

    public Day(int _value, boolean _sign, boolean _able) {
        this.value = _value;
        this.sign = _sign;
        this.able = _able;
    }


}
