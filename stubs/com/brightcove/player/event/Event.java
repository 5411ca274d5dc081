// Stand-in for the Brightcove player SDK's com.brightcove.player.event.Event: one emitted event,
// its type and the properties it carries (e.g. the Bundle of "fragmentSaveInstanceState").
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public final Map<String, Object> properties = new HashMap<String, Object>();

    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + properties;
    }
}
