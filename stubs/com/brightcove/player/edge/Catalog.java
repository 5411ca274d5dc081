// Stand-in for the Brightcove player SDK's com.brightcove.player.edge.Catalog (the video catalog
// service): there is no catalog service here, so a lookup answers at once with a Video of the
// asked id in the catalog's account, or an error when the account, policy key or id is missing.
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class Catalog {

    private final EventEmitter eventEmitter;
    private final String accountId;
    private final String policyKey;

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.eventEmitter = eventEmitter;
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        if (accountId == null || accountId.isEmpty() || policyKey == null || policyKey.isEmpty()) {
            listener.onError("Catalog needs an account id and a policy key");
        } else if (videoId == null || videoId.isEmpty()) {
            listener.onError("No video id given");
        } else {
            Video video = new Video(videoId, accountId);
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("video", video);
            eventEmitter.emit("catalogVideo", properties);
            listener.onVideo(video);
        }
    }
}
