/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * keeps the registered statistic outputters and hands each record to them. */
package com.uc.apollo.media.base;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Statistic {
    private static final List<Outputter> outputters = new CopyOnWriteArrayList<>();

    public interface Outputter {
        void write(int contentID, Map<String, String> content);
    }

    public static void addOutputter(Outputter o) {
        if (!outputters.contains(o)) {
            outputters.add(o);
        }
    }

    public static void removeOutputter(Outputter o) {
        outputters.remove(o);
    }

    public static void write(int contentID, Map<String, String> content) {
        for (Outputter o : outputters) {
            o.write(contentID, content);
        }
    }
}
