package com.syrinor.starcard.util;

import java.util.regex.Pattern;

public class ValidateUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
