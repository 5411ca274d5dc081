// Stand-in for the Brightcove player SDK's com.brightcove.player.edge.VideoListener: the answer of
// Catalog.findVideoByID, a Video or an error message.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public interface VideoListener {
    void onVideo(Video video);

    void onError(String error);
}
