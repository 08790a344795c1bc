package cn.brivovia.library.thread.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    private static ExecutorService executor;

    /**
     * Pool sizes follow the processor count: with 8 processors the pool keeps 9 core threads and
     * allows up to 17.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAX_POOL_SIZE = (CPU_COUNT << 1) + 1;

    /**
     * This queue is unbounded, so offers to it never fail and the executor only adds threads
     * beyond the core size when a queue offer fails.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * The executor is created lazily under the class lock, so concurrent first callers all share
     * one instance.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, workQueue, new NamedThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }

    static final class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private static final AtomicInteger totalThreadNumber = new AtomicInteger(1);

        NamedThreadFactory() {
            SecurityManager sm = System.getSecurityManager();
            // Threads go into the security manager's group when one is installed, otherwise into
            // the creating thread's group.
            group = (sm != null) ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "pool-id-" + poolNumber.getAndIncrement();
        }

        @Override
        public final Thread newThread(Runnable r) {
            // Names look like "pool-id-1-thread-id-3-total-thread-num-7"; the thread id counts per
            // factory, while the total counter is shared by every factory.
            Thread t = new Thread(group, r, namePrefix + "-thread-id-" + threadNumber.getAndIncrement() + "-total-thread-num-" + totalThreadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from their creator, so both are reset
            // here to keep pool threads non-daemon at normal priority.
            if (t.isDaemon()) {
                t.setDaemon(false); // 不做为守护线程 daemon.
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY); // 设置为普通的优先级
            }
            return t;
        }
    }
}
