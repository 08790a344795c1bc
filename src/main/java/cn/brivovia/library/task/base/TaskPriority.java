package cn.brivovia.library.task.base;

/**
 * Constants only, no instances. NORMAL is 0.
 */
public final class TaskPriority {
    public static final int NORMAL = 0;

    private TaskPriority() {
    }
}
