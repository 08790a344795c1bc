package cn.brivovia.library.task.base;

/**
 * A job for TaskExecutor, with the priority its caller gave it.
 */
public abstract class BaseTask implements Runnable {
    /**
     * Fixed at construction; subclasses still supply run().
     */
    private final int priority;

    protected BaseTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
