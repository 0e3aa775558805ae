/*
 * Lists network categories and holds helpers for running fetches on a thread pool: a thread
 * factory that gives threads traceable names, a FutureTask that can be ordered by request
 * priority, and a Callable that runs a Fetcher over a Connection. FetchTask hands only AdResponse
 * results to its callback and returns them; every other outcome goes to onFailure and yields null.
 */
package cn.alletia.nga.shell.request;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.alletia.nga.shell.net.Connection;
import cn.alletia.nga.shell.net.Fetcher;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.Response;

/**
 * 网络类型
 */
public enum NetworkType {

    UNKNOWN,
    WIFI,
    NET_2G,
    NET_3G,
    NET_4G;

    /**
     * Thread names look like "pool-id-2-thread-id-3-total-thread-num-7": the pool id is fixed per
     * factory, the thread id counts within this factory, and the total counts across all
     * factories.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolIdCounter = new AtomicInteger(1);
        private static final AtomicInteger threadTotalCounter = new AtomicInteger(1);

        private final AtomicInteger threadIdCounter = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // Each new factory takes the next pool id, so the first one created is pool-id-1.
            namePrefix = "pool-id-" + poolIdCounter.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + "-thread-id-" + threadIdCounter.getAndIncrement() +"-total-thread-num-" + threadTotalCounter.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the creating thread; both are
            // reset so pool threads are always non-daemon at normal priority.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }

    }

    static class PriorityFutureTask<T> extends FutureTask<T> implements Comparable<PriorityFutureTask<T>> {

        private final Request.Priority priority;

        PriorityFutureTask(Callable<T> callable, Request.Priority priority) {
            super(callable);
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityFutureTask<T> another) {
            // Orders by the difference of priority values, so values 1 and 3 give -2 and the
            // value-1 task sorts first in an ascending queue; a null peer always counts as
            // smaller.
            return another == null ? 1 : priority.getValue() - another.priority.getValue();
        }

    }

    static class FetchTask implements Callable<Response> {
        private Fetcher request;
        private Connection connection;
        private Request.RequestCallback callback;

        public FetchTask(Fetcher request, Connection connection) {
            this(request, connection, null);
        }

        public FetchTask(Fetcher request, Connection connection, Request.RequestCallback callback) {
            this.request = request;
            this.connection = connection;
            this.callback = callback;
        }

        /**
         * Exceptions from execute are passed to the callback and swallowed, so the future
         * completes with null instead of failing.
         */
        @Override
        public Response call() throws Exception {
            try {
                Response response = connection.execute(request);
                if (response != null) {
                    if (response instanceof AdResponse) {
                        if (callback != null) {
                            callback.onResponse(request, response);
                        }
                        return response;
                    } else {
                        if (callback != null) {
                            callback.onFailure(new Exception("not ad response"));
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure(new Exception("non response"));
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
            return null;
        }
    }
}
