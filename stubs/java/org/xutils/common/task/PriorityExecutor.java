package org.xutils.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils3's PriorityExecutor: runs at most poolSize tasks at once, the others wait
 * in the order they came (the app only asks for fifo).
 */
public class PriorityExecutor implements Executor {

    private final ExecutorService pool;

    public PriorityExecutor(int poolSize, boolean fifo) {
        pool = Executors.newFixedThreadPool(poolSize);
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
