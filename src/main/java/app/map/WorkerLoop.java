/*
 * Runs on the worker's thread. Each time it wakes, it checks ServiceWorker's stopped flag, clears
 * pendingTask if one is set and signals taskAvailable, then waits on taskConsumed again.
 */
package app.map;

/**
 * Body of the service worker's thread. It holds the lock only while it clears a pending task and
 * while it waits, and it lives until stop interrupts the wait.
 */
final class WorkerLoop implements Runnable {
    private final ServiceWorker worker;

    WorkerLoop(ServiceWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        // Locking once outside the loop is enough, because await releases the lock while waiting
        // and takes it back before returning.
        worker.lock.lock();
        try {
            // A spurious wakeup only repeats this check and waits again.
            while (!worker.stopped.get()) {
                if (worker.pendingTask != null) {
                    // The slot is nulled before signalAll, so threads waiting on taskAvailable see
                    // it empty once they get the lock.
                    worker.pendingTask = null;
                    worker.taskAvailable.signalAll();
                }
                worker.taskConsumed.await();
            }
        } catch (InterruptedException e) {
            // stop interrupts the wait; the thread ends
        } finally {
            worker.lock.unlock();
        }
    }
}
