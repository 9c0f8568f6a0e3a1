/*
 * Input checks for form fields: each check shows a short toast with the given string resource when
 * it fails, and returns true in that case.
 */
package com.prisanex.ccas.util;

import android.content.Context;
import android.widget.Toast;

import com.prisanex.ccas.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextUtils {

    /**
     * Read once, when this class is first loaded.
     */
    private static Context mContext = AppContext.getContext();

    /**
     * text must not be null. Only the empty string fails; whitespace counts as content.
     */
    public static boolean isEmpty(String text, int resID) {
        boolean rs = false;
        if (text.isEmpty()) {
            Toast.makeText(mContext, resID, Toast.LENGTH_SHORT).show();
            rs = true;
        }
        return rs;
    }

    public static boolean isInvalid(String text, String rex, int resID) {
        boolean rs = false;
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(text);
        // matches() requires the whole text to fit rex, not just part of it.
        if (matcher.matches() == false) {
            Toast.makeText(mContext, resID, Toast.LENGTH_SHORT).show();
            rs = true;
        }
        return rs;
    }
}
