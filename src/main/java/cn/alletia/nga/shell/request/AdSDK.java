/*
 * Runs ad loads on a single worker thread, in priority order. serverUrl is the only state init and
 * loadAd share, so init must have succeeded before a load. Each load posts onRequestAd, builds a
 * GET URL from the app and position, and queues a FetchTask. The task's callback then posts either
 * a ready controller or an error to the main looper. A ready controller's showAd calls the
 * listener directly on whatever thread invokes it.
 */
package cn.alletia.nga.shell.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.net.Connection;
import cn.alletia.nga.shell.net.Fetcher;
import cn.alletia.nga.shell.net.Request;
import cn.alletia.nga.shell.net.Response;
import cn.alletia.nga.shell.storage.PrefStore;
import cn.alletia.nga.shell.util.IoUtils;

/**
 * The ad SDK behind NGASDKFactory. Init reads the ad server's address from adp_sdk.dat; a load
 * asks that server for an ad of the app and position on the request pool, and the listener hears
 * of it on the main thread.
 */
public class AdSDK implements NGASDK {
    /** The one error code a failed load reports. */
    public static final int ERROR_LOAD_FAILED = 40001;

    /**
     * One core thread and an unbounded queue, so loads run one at a time. A PriorityBlockingQueue
     * needs comparable elements once a task has to wait, which is why loadAd wraps each task in a
     * PriorityFutureTask.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), new NetworkType.NamedThreadFactory());
    private final Connection connection = new Connection();
    /**
     * Null until init reads the config. It also stays null when the config has no server key, even
     * though init still reports success.
     */
    private String serverUrl;

    @Override
    public void init(Context context, Map<String, Object> properties, InitCallback callback) {
        PrefStore.setContext(context.getApplicationContext());
        InputStream in = null;
        try {
            in = context.getAssets().open("adpsdk/config/adp_sdk.dat");
            Properties config = new Properties();
            config.load(in);
            serverUrl = config.getProperty("server");
            Logger.logMessage("init app %s", properties.get("appId"));
        } catch (Exception e) {
            Logger.logError(e);
            callback.fail(e);
            return;
        } finally {
            IoUtils.closeQuietly(in);
        }
        // Reached only on the good path, after finally has closed the asset stream.
        callback.success();
    }

    @Override
    public void loadAd(NGAVideoProperties properties) {
        // The listener must already be set: a method reference on a null listener throws at once.
        final NGAVideoListener listener = properties.getListener();
        // Posted before the fetch is queued. The main looper runs posts in order, so onRequestAd
        // always comes before the ready or error call posted later from the worker.
        onMain(listener::onRequestAd);
        Fetcher fetcher = new Fetcher(serverUrl + "?app=" + encode(properties.getAppId())
                + "&pos=" + encode(properties.getPositionId()), Request.Priority.NORMAL, new ResponseParser());
        // The wrapper carries the fetcher's NORMAL priority into the queue order, where lower
        // values run first.
        executor.execute(new NetworkType.PriorityFutureTask<>(new NetworkType.FetchTask(fetcher, connection,
                new Request.RequestCallback() {
                    @Override
                    public void onResponse(Request request, final Response response) {
                        // showAd is the controller's one abstract method, so a lambda fits.
                        // Showing only logs the response and then calls show, completed and close
                        // in that order, with no click.
                        final NGAVideoController ad = () -> {
                            Logger.logMessage("show %s", response);
                            listener.onShowAd();
                            listener.onCompletedAd();
                            listener.onCloseAd();
                        };
                        onMain(() -> listener.onReadyAd(ad));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Every failure maps to the same code. A null exception message is sent as
                        // the text "null".
                        onMain(() -> listener.onErrorAd(ERROR_LOAD_FAILED, String.valueOf(e.getMessage())));
                    }
                }), fetcher.getPriority()));
    }

    /**
     * String.valueOf turns a null id into the text "null" before encoding. UTF-8 is always
     * supported, so the catch only rethrows as unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new Handler is made for each call, bound to the main looper. Work posted from any thread
     * runs there in the order it was posted.
     */
    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
