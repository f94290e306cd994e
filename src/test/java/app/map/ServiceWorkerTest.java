/*
 * Plain JUnit tests of ServiceWorker's lifecycle: submit is refused before start and after stop,
 * start is refused while running and after stop, and stop ends the worker thread.
 */
package app.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;

import org.junit.Test;

public class ServiceWorkerTest {

    @Test
    public void startAndSubmitNeedARunningWorker() {
        ServiceWorker worker = new ServiceWorker();
        assertThrows(IllegalStateException.class, () -> worker.submit(() -> { }));
        worker.start();
        // A second start while running is refused.
        assertThrows(IllegalStateException.class, worker::start);
        // Stopped so the test leaves no thread running.
        worker.stop();
    }

    @Test
    public void stopEndsTheThreadAndRefusesWork() throws Exception {
        ServiceWorker worker = new ServiceWorker();
        worker.start();
        // the thread is private and nothing else tells whether it ended
        Field field = ServiceWorker.class.getDeclaredField("worker");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(worker);
        worker.stop();
        // The 5-second limit keeps a thread that never ends from hanging the test.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertThrows(IllegalStateException.class, () -> worker.submit(() -> { }));
        // A stopped worker cannot be started again.
        assertThrows(IllegalStateException.class, worker::start);
    }
}
