/* Stand-in for the UC Apollo video player library (not served anywhere): called members only,
 * nothing to upgrade. */
package com.uc.apollo.media;

public final class CodecLibUpgrader {
    public interface Upgrader {
        void upgrade();
    }

    /** No codec library is ever loaded here, so the folder is not kept. */
    public static void setApolloSoPath(String path) {
    }
}
