package cn.alletia.nga.shell.net;

/**
 * An HTTP GET of a URL, whose answer its listener parses.
 */
public class Fetcher extends Request {
    private final String url;
    private final Response.ResponseListener listener;

    public Fetcher(String url, Priority priority, Response.ResponseListener listener) {
        super(priority);
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public Response.ResponseListener getListener() {
        return listener;
    }
}
