/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * keeps the codec library folder it is given. */
package com.uc.apollo.media;

public final class CodecLibUpgrader {
    private static String apolloSoPath;

    public interface Upgrader {
        void upgrade();
    }

    public static void setApolloSoPath(String path) {
        apolloSoPath = path;
    }

    public static String getApolloSoPath() {
        return apolloSoPath;
    }
}
