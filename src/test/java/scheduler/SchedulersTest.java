package scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class SchedulersTest {
    @Test
    public void sharedSchedulersRunTasks() throws InterruptedException {
        assertSame(Schedulers.io(), Schedulers.io());
        CountDownLatch latch = new CountDownLatch(3);
        Schedulers.computation().scheduleDirect(latch::countDown);
        Schedulers.io().scheduleDirect(latch::countDown);
        Schedulers.single().scheduleDirect(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void fromExecutorRunsOnTheExecutor() {
        AtomicInteger executed = new AtomicInteger();
        Schedulers.fromExecutor(task -> { executed.incrementAndGet(); task.run(); })
                .scheduleDirect(() -> { });
        assertEquals(1, executed.get());
    }
}
