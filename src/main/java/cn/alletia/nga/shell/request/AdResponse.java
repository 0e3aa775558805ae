package cn.alletia.nga.shell.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cn.alletia.nga.shell.net.Response;

/**
 * An ad the server answered: {"ad":{"id":…,"video":…}}.
 */
public class AdResponse implements Response {
    private final String id;
    private final String video;

    private AdResponse(String id, String video) {
        this.id = id;
        this.video = video;
    }

    /**
     * Null unless the code is 200 and the body is JSON with an ad that has an id.
     */
    static AdResponse parse(int responseCode, byte[] content) {
        if (responseCode != 200 || content == null || content.length == 0) {
            return null;
        }
        try {
            JSONObject ad = new JSONObject(new String(content, StandardCharsets.UTF_8)).optJSONObject("ad");
            return ad == null ? null : new AdResponse(ad.getString("id"), ad.optString("video"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "AdResponse{id=" + id + ", video=" + video + "}";
    }
}
