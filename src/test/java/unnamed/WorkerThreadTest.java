/*
 * Checks that WorkerThread.start launches a live looper thread with the given name, binds its
 * handler to that thread's looper and keeps the callback, and that a posted task then runs on that
 * thread. The task records its thread and counts down a latch, which the test waits on for up to
 * five seconds. The finally block quits the looper so the thread ends even when an assertion
 * fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {
    @Test
    public void startRunsPostedTasksOnTheNamedThread() throws InterruptedException {
        WorkerThread worker = new WorkerThread("worker", Process.THREAD_PRIORITY_BACKGROUND);
        WorkerCallback callback = new WorkerCallback() { };
        worker.start(callback);
        try {
            assertTrue(worker.thread.isAlive());
            assertEquals("worker", worker.thread.getName());
            assertSame(worker.thread.getLooper(), worker.handler.getLooper());
            assertSame(callback, worker.callback);

            CountDownLatch ran = new CountDownLatch(1);
            AtomicReference<Thread> runner = new AtomicReference<>();
            worker.handler.post(() -> {
                runner.set(Thread.currentThread());
                ran.countDown();
            });
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            assertSame(worker.thread, runner.get());
        } finally {
            worker.thread.quit();
        }
    }
}
