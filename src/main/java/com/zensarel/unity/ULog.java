/*
 * Writes debug messages to Android's log, always under the tag ULog.
 */
package com.zensarel.unity;

import android.util.Log;

public class ULog {
    public static void log(String message) {
        Log.d("ULog", message);
    }
}
