package cn.alletia.nga.config;

import java.util.HashSet;
import java.util.Set;

/**
 * The message codes a listener wants to hear.
 */
public class AdShowConfig {
    /**
     * A code added twice counts once.
     */
    private final Set<Integer> codes = new HashSet<>();

    public void add(int code) {
        codes.add(code);
    }

    public boolean contains(int code) {
        return codes.contains(code);
    }
}
