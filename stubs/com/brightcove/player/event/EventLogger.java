// Stand-in for the Brightcove player SDK's com.brightcove.player.event.EventLogger: writes every
// event of an emitter to the Android log under the given tag (with its properties when verbose).
package com.brightcove.player.event;

import android.util.Log;

public class EventLogger {

    public EventLogger(EventEmitter emitter, final boolean verbose, final String tag) {
        emitter.on("*", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d(tag, verbose ? event.toString() : event.getType());
            }
        });
    }
}
