package com.cyvevio.d5.util;

import java.util.Locale;

public class StringUtil {

    /**
     * num padded on the left with zeros to at least minLength digits: (3, 2) gives "03",
     * (100, 2) gives "100".
     */
    public static String format0Right(long num, int minLength) {
        // minLength must be positive. A minus sign counts toward the width: (-3, 3) gives "-03".
        return String.format(Locale.US, "%0" + minLength + "d", num);
    }
}
