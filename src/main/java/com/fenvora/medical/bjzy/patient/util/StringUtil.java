/*
 * Static helpers: masking a string's middle characters, naming a Calendar's weekday in Chinese,
 * and turning null into an empty string.
 */
package com.fenvora.medical.bjzy.patient.util;

import java.util.Calendar;

public class StringUtil {
    /**
     * 屏蔽<br>
     * 前3后4个数字</br>
     */
    public static String hideMidNumber(String phoneString) {
        return hideMidNumber(phoneString, 3, 4);
    }

    public static String hideMidNumber(String phoneString, int first, int last) {
        String s = phoneString;
        if (phoneString == null) {
            s = "";
        } else {
            // Only strings longer than first + last are masked; others return unchanged. Example:
            // "13812345678" with 3 and 4 gives "138****5678".
            if (phoneString.length() > first + last) {
                String firtString = phoneString.substring(0, first);
                String lastString = phoneString.substring(phoneString.length() - last);
                String resultString = firtString;
                for (int i = 0; i < phoneString.length() - first - last; i++) {
                    resultString += "*";
                }
                return resultString + lastString;
            }
        }

        return s;
    }

    public static String getWeekOfDate(Calendar calendar) {
        String[] weekDaysName = { "日", "一", "二", "三", "四", "五", "六" };
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array starting at 日.
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDaysName[intWeek];
    }

    public static String safeString(String string) {
        if (string == null)
            return "";
        return string;
    }

}
