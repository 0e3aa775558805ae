/*
 * Uses a Connection subclass that answers at once, without a socket, to pin down the pieces under
 * AdSDK.loadAd. Each test builds its own tasks, queues and factories, apart from the shared
 * FETCHER. FetchTask.call is run directly on the test thread, so its callback is heard before call
 * returns. The thread-name test reads the starting counters from a first thread, because factories
 * made elsewhere in the run raise them.
 */
package cn.alletia.nga.shell.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.alletia.nga.shell.net.Connection;
import cn.alletia.nga.shell.net.Fetcher;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the ad load rests on: what a FetchTask returns and reports, the order of
 * PriorityFutureTasks, the pool threads' names, and when an answer holds no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    /**
     * Shared by every FetchTask test. Its URL is never fetched, because answering overrides
     * execute.
     */
    private static final Fetcher FETCHER = new Fetcher("http://localhost/ad", Request.Priority.NORMAL, new ResponseParser());

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns a Connection that throws the given IOException or else returns the object itself as
     * the Response, null included, so each FetchTask outcome can be staged.
     */
    private static Connection answering(Object response) {
        return new Connection() {
            @Override
            public Response execute(Fetcher request) throws IOException {
                if (response instanceof IOException) {
                    throw (IOException) response;
                }
                return (Response) response;
            }
        };
    }

    @Test
    public void fetchTaskReturnsOnlyAnAdAndReportsEveryOutcome() throws Exception {
        // A real AdResponse from the parser, so FetchTask sees the type it accepts.
        Response ad = AdResponse.parse(200, bytes("{\"ad\":{\"id\":\"a1\"}}"));
        List<String> heard = new ArrayList<>();
        Request.RequestCallback callback = new Request.RequestCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                heard.add("response " + response);
            }

            @Override
            public void onFailure(Exception e) {
                heard.add("failure " + e.getMessage());
            }
        };
        // Only an AdResponse comes back from call, as the very same object, and the callback hears
        // it.
        assertSame(ad, new NetworkType.FetchTask(FETCHER, answering(ad), callback).call());
        // A null response returns null and is reported as failure "non response".
        assertNull(new NetworkType.FetchTask(FETCHER, answering(null), callback).call());
        // Any other Response type returns null and is reported as "not ad response".
        assertNull(new NetworkType.FetchTask(FETCHER, answering(new Response() { }), callback).call());
        // The IOException is not thrown from call; its message reaches onFailure.
        assertNull(new NetworkType.FetchTask(FETCHER, answering(new IOException("refused")), callback).call());
        // Built without a callback, the task still returns null and adds nothing, which is why
        // heard ends with four entries.
        assertNull(new NetworkType.FetchTask(FETCHER, answering(new IOException("refused"))).call());
        // video= is empty because the body had no video field and optString then gives an empty
        // string.
        assertEquals(List.of("response AdResponse{id=a1, video=}", "failure non response", "failure not ad response",
                "failure refused"), heard);
    }

    @Test
    public void priorityFutureTasksRunTheLowestValueFirst() throws Exception {
        PriorityBlockingQueue<NetworkType.PriorityFutureTask<String>> queue = new PriorityBlockingQueue<>();
        // Added as LOW, HIGH, NORMAL, so the insertion order differs from the expected HIGH (1),
        // NORMAL (2), LOW (3).
        for (Request.Priority priority : new Request.Priority[]{Request.Priority.LOW, Request.Priority.HIGH, Request.Priority.NORMAL}) {
            // priority::name serves as the Callable, so each task's result names its own priority.
            queue.add(new NetworkType.PriorityFutureTask<>(priority::name, priority));
        }
        List<String> order = new ArrayList<>();
        while (!queue.isEmpty()) {
            NetworkType.PriorityFutureTask<String> task = queue.poll();
            task.run();
            order.add(task.get());
            // Every task compares as greater than null.
            assertEquals(1, task.compareTo(null));
        }
        assertEquals(List.of("HIGH", "NORMAL", "LOW"), order);
    }

    @Test
    public void namedThreadFactoryCountsPerPoolAndOverallWithNormalThreads() throws Exception {
        // Pool ids and the total count are shared by all factories, so the start values come from
        // this first name rather than being assumed to be 1.
        NetworkType.NamedThreadFactory first = new NetworkType.NamedThreadFactory();
        Matcher name = Pattern.compile("pool-id-(\\d+)-thread-id-1-total-thread-num-(\\d+)")
                .matcher(first.newThread(() -> { }).getName());
        assertTrue(name.matches());
        int pool = Integer.parseInt(name.group(1));
        int total = Integer.parseInt(name.group(2));
        Thread[] made = new Thread[1];
        // The creating thread is a max-priority daemon. A new Thread copies both settings from its
        // creator, so the normal, non-daemon result shows that the factory resets them.
        Thread creator = new Thread(() -> made[0] = first.newThread(() -> { }));
        creator.setDaemon(true);
        creator.setPriority(Thread.MAX_PRIORITY);
        creator.start();
        creator.join();
        // thread-id counts per factory and is now 2; the total counts across factories and is now
        // total+1.
        assertEquals("pool-id-" + pool + "-thread-id-2-total-thread-num-" + (total + 1), made[0].getName());
        assertFalse(made[0].isDaemon());
        assertEquals(Thread.NORM_PRIORITY, made[0].getPriority());
        // A new factory takes the next pool id and restarts thread-id at 1, while the shared total
        // goes on to total+2.
        assertEquals("pool-id-" + (pool + 1) + "-thread-id-1-total-thread-num-" + (total + 2),
                new NetworkType.NamedThreadFactory().newThread(() -> { }).getName());
    }

    @Test
    public void responseParserFindsNoAdInAFailedEmptyOrMalformedAnswer() {
        ResponseParser parser = new ResponseParser();
        // A 404 yields null even with a well-formed ad in the body.
        assertNull(parser.parseResponse(404, bytes("{\"ad\":{\"id\":\"a1\"}}")));
        assertNull(parser.parseResponse(200, null));
        assertNull(parser.parseResponse(200, new byte[0]));
        // Text that is not JSON, an object with no ad, and an ad lacking its required id all give
        // null.
        assertNull(parser.parseResponse(200, bytes("no json")));
        assertNull(parser.parseResponse(200, bytes("{}")));
        assertNull(parser.parseResponse(200, bytes("{\"ad\":{\"video\":\"v\"}}")));
        // With both fields present, the ad keeps its id and its video.
        assertEquals("AdResponse{id=a1, video=v}", parser.parseResponse(200, bytes("{\"ad\":{\"id\":\"a1\",\"video\":\"v\"}}")).toString());
    }
}
