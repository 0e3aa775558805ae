package cn.alletia.nga.shell.net;

/**
 * What a request brings back.
 */
public interface Response {

    interface ResponseListener {
        /**
         * Turns the status code and body into a response, or null when they hold none.
         */
        Response parseResponse(int responseCode, byte[] content);
    }
}
