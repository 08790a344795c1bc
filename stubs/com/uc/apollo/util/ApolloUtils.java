/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * string check and the statistic record stamp. */
package com.uc.apollo.util;

import java.util.Map;

public final class ApolloUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void prepareStatistics(Map<String, String> content) {
        if (content != null && !content.containsKey("ts")) {
            content.put("ts", String.valueOf(System.currentTimeMillis()));
        }
    }
}
