package cn.alletia.nga;

public final class NGASDKFactory {

    /**
     * One implementation per process, so init state is shared by every caller.
     */
    private static final NGASDK INSTANCE = new NGASDKImpl();

    private NGASDKFactory() {
    }

    public static NGASDK getNGASDK() {
        return INSTANCE;
    }
}
