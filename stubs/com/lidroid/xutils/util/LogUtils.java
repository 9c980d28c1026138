/*
 * Stand-in for xUtils' com.lidroid.xutils.util.LogUtils (the xUtils library is not served here).
 * Only what the app calls: e(String), written to the Android log at error level under a tag naming
 * the calling class, method and line, as xUtils tags its log lines.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void e(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.e(generateTag(caller), content);
    }

    private static String generateTag(StackTraceElement caller) {
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return String.format("%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
    }
}
