/*
 * Stand-in for the flyup framework's ThreadManager: two shared thread pools, a long one for slow
 * work (network, database) and a short one for quick background reads.
 */
package com.flyup.common.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ThreadPoolProxy LONG_POOL = new ThreadPoolProxy(5);
    private static final ThreadPoolProxy SHORT_POOL = new ThreadPoolProxy(3);

    public static ThreadPoolProxy getLongPool() {
        return LONG_POOL;
    }

    public static ThreadPoolProxy getShortPool() {
        return SHORT_POOL;
    }

    public static class ThreadPoolProxy {
        private final ExecutorService pool;

        ThreadPoolProxy(int threads) {
            pool = Executors.newFixedThreadPool(threads, r -> {
                Thread t = new Thread(r, "flyup-pool");
                t.setDaemon(true);
                return t;
            });
        }

        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }

        public Executor getPool() {
            return pool;
        }
    }
}
