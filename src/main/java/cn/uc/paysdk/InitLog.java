/*
 * Records SDK initialisation events through e.a, passing an event name, the caller's name and up
 * to five text fields. start stamps startTime and logs "init_start", fail logs the error code and
 * message, and suc logs the milliseconds since the last start call. Before any start, startTime is
 * 0, so suc would report the raw current epoch time.
 */
package cn.uc.paysdk;

import cn.uc.paysdk.d.e;

public class InitLog {
    public static final int STAGE_1 = 1;
    public static final int STAGE_2 = 2;
    public static final int STAGE_3 = 3;
    public static final int STAGE_4 = 4;
    public static final int STAGE_5 = 5;
    public static final int STAGE_6 = 6;
    public static final int STAGE_6_ALT = 6;
    public static final int STAGE_8 = 8;
    public static final int STAGE_9 = 9;
    private static long startTime;

    public static void start(String name) {
        startTime = System.currentTimeMillis();
        e.a("init_start", name, "", "", "", "", "");
    }

    public static void fail(String name, int errorCode, String errorMsg) {
        e.a("init_fail", name, String.valueOf(errorCode), errorMsg, "", "", "");
    }

    public static void suc(String name) {
        e.a("init_suc", name, String.valueOf(System.currentTimeMillis() - startTime), "", "", "", "");
    }
}
