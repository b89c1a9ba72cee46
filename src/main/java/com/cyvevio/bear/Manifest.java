/*
 * Holds the custom push-message permission name as a compile-time string constant.
 */
package com.cyvevio.bear;

/**
 * 说明：记录manifest中的数值
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.cyvevio.bear.permission.JPUSH_MESSAGE";
    }
}
