/*
 * Tests the TaskScheduler singleton by reading its private executor through reflection and
 * inspecting the queue. Because the instance is shared by every test, tearDown stops it each time.
 */
package com.syrinor.starcard.task;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.*;
import org.junit.After;
import org.junit.Test;

public class TaskSchedulerTest {
    private final TaskScheduler s = TaskScheduler.getInstance();

    @After public void tearDown() { s.stop(); }

    private ScheduledThreadPoolExecutor executor() throws Exception {
        Field f = TaskScheduler.class.getDeclaredField("executor");
        f.setAccessible(true);
        return (ScheduledThreadPoolExecutor) f.get(s);
    }

    @Test public void startSchedulesAddedTaskAfterTenSeconds() throws Exception {
        s.addTask(() -> { });
        assertTrue(s.start());
        BlockingQueue<Runnable> q = executor().getQueue();
        assertEquals(1, q.size());
        long delay = ((ScheduledFuture<?>) q.peek()).getDelay(TimeUnit.MILLISECONDS);
        // The task is scheduled 10000 ms out, so its remaining delay is just under that: above
        // 9000 and at most 10000.
        assertTrue("delay " + delay, delay > 9000 && delay <= 10000);
    }

    @Test public void stopShutsDownAndClearsTasksSoRestartNeedsNewTasks() throws Exception {
        s.addTask(() -> { });
        s.start();
        ScheduledThreadPoolExecutor old = executor();
        s.stop();
        assertTrue(old.isShutdown());
        assertTrue(old.getQueue().isEmpty());

        // A restart builds a new executor with an empty queue, because stop also dropped the added
        // tasks.
        s.start();
        assertNotSame(old, executor());
        assertFalse(executor().isShutdown());
        assertTrue(executor().getQueue().isEmpty());

        // A task added now is queued on the following start.
        s.addTask(() -> { });
        s.start();
        assertEquals(1, executor().getQueue().size());
    }

    @Test public void taskThatThrowsOnceRunsAgain() throws Exception {
        int[] runs = {0};
        // Throws on the first run only; runs reaching 2 shows the exception did not stop the
        // future from running the task again.
        s.addTask(() -> { if (runs[0]++ == 0) throw new IllegalStateException(); });
        s.start();
        BlockingQueue<Runnable> q = executor().getQueue();
        RunnableScheduledFuture<?> f = (RunnableScheduledFuture<?>) q.peek();
        for (int i = 0; i < 2; i++) {
            q.remove(f); // runs here, not on the worker after 10 s
            f.run();
        }
        assertEquals(2, runs[0]);
    }
}
