// Stand-in for the Brightcove player SDK's com.brightcove.player.event.EventListener: the callback
// an EventEmitter hands each event to.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
