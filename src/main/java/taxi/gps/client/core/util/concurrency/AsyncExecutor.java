package taxi.gps.client.core.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on one shared cached thread pool.
 */
public final class AsyncExecutor {

    private static final ExecutorService sCachedPool = Executors.newCachedThreadPool();

    private AsyncExecutor() {
    }

    public static void startTaskInCached(Runnable task) {
        sCachedPool.execute(task);
    }
}
