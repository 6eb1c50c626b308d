/*
 * Collects Runnables and runs all of them repeatedly on one background thread, first after 10 s
 * and then 5 s after each run ends. addTask, start and stop are synchronized on the instance, so
 * the list cannot change while start walks it. stop shuts the executor down and empties the list,
 * and the next start makes a new executor, so tasks must be added again before it.
 */
package com.syrinor.starcard.task;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TaskScheduler instance;
    private static final int POOL_SIZE = 1;
    private static final int PERIOD_MS = 5000;
    private static final long INITIAL_DELAY_MS = 10000L;
    private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();
    /**
     * With one thread, tasks run one after another and never at the same time, so a slow task
     * delays the others.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(POOL_SIZE);

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(Runnable r) {
        // A null task is ignored without notice.
        if (r != null) {
            tasks.add(r);
        }
    }

    public synchronized boolean start() {
        // A shut-down executor cannot take new tasks, so start after stop creates a new one.
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newScheduledThreadPool(POOL_SIZE);
        }
        for (final Runnable r : tasks) {
            // Each call schedules every stored task again, so calling start twice runs each task
            // twice. A run that throws is caught, so the task keeps its later runs.
            executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, INITIAL_DELAY_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
        }
        // Always returns true.
        return true;
    }

    public synchronized void stop() {
        if (null != executor && !executor.isShutdown()) {
            // With the default policy of the scheduled thread pool, periodic runs are not
            // continued after shutdown.
            executor.shutdown();
        }
        // After this, start schedules nothing until tasks are added again.
        tasks.clear();
    }
}
