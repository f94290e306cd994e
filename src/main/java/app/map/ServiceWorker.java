package app.map;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs service tasks, coordinated with a single worker thread.
 */
public final class ServiceWorker {
    /**
     * Base Locks
     */
    final Lock lock = new ReentrantLock();
    final Condition taskAvailable = lock.newCondition();
    final Condition taskConsumed = lock.newCondition();
    final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Worker thread.
     */
    private Thread worker = new Thread(new WorkerLoop(this));

    /**
     * Pending task
     */
    Runnable pendingTask = null;

    /**
     * Starts work
     */
    public final synchronized void start() {
        // A Thread can be started only once, and a stopped worker also throws here.
        if (stopped.get() || worker.isAlive())
            throw new IllegalStateException();

        worker.start();
    }

    /**
     * Runs a task under the lock, waiting first if a task is pending.
     *
     * @param task
     */
    public final void submit(Runnable task) {
        // The task runs on the calling thread under the lock, not on the worker thread.
        if (stopped.get() || !worker.isAlive())
            throw new IllegalStateException();

        try {
            lock.lock();
            // The lock lets only one caller run a task at a time.
            if (pendingTask != null) {
                // Wait if it already exists a task
                taskAvailable.await();
            }
            task.run();
        } catch (InterruptedException e) {
            // The task is dropped when the wait is interrupted.
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stops work
     */
    public final synchronized void stop() {
        if (!worker.isAlive())
            throw new IllegalStateException();

        stopped.set(true);
        worker.interrupt();
        // After stop, both start and submit throw because stopped is set.
        worker = null;
    }

}
