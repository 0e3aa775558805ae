/*
 * Turns a raw response code and body into an AdResponse through AdResponse.parse, logging it when
 * parsing produced one; the result may be null.
 */
package cn.alletia.nga.shell.request;

import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.net.Response;

/**
 * 响应解析器
 */
class ResponseParser implements Response.ResponseListener {

    @Override
    public Response parseResponse(int responseCode, byte[] content) {
        AdResponse response = AdResponse.parse(responseCode, content);
        if (response != null) {
            Logger.logMessage("response: %s", response.toString());
        }
        return response;
    }
}
