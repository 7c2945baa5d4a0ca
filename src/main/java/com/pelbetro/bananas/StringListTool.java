package com.pelbetro.bananas;

import android.text.TextUtils;

/**
 * Writes a list of names as one string and reads it back.
 */
public class StringListTool {
    public static final String strSeparator = "__,__";

    public static String convertArrayToString(String[] array) {
        return TextUtils.join(strSeparator, array);
    }

    public static String[] convertStringToArray(String str) {
        return str.split(strSeparator);
    }
}
