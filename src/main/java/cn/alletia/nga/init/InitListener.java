package cn.alletia.nga.init;

/**
 * Told by one step of the init chain whether it worked.
 */
public interface InitListener {
    void onSuccess();

    /**
     * reason is the thrown message; a throw without one gives "null".
     */
    void onFail(String reason);
}
