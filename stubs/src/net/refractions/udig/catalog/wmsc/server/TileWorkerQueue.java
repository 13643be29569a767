/* Stand-in for the GIS host's tile worker queue: a fixed pool of daemon threads. */
package net.refractions.udig.catalog.wmsc.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileWorkerQueue {
    private static final int THREAD_POOL_SIZE = 4;
    private final ExecutorService pool = Executors.newFixedThreadPool(THREAD_POOL_SIZE, task -> {
        Thread thread = new Thread(task, "Tile worker"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });

    public int getThreadPoolSize() {
        return THREAD_POOL_SIZE;
    }

    void execute(Runnable task) {
        pool.execute(task);
    }

    /** Takes no new work; what is queued still runs. */
    public void dispose() {
        pool.shutdown();
    }
}
