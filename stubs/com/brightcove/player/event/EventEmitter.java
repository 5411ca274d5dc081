// Stand-in for the Brightcove player SDK's com.brightcove.player.event.EventEmitter: listeners
// registered per event type ("*" receives every type); emit hands an event to the listeners of its
// type, those whose processEvent is marked @Default last.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {

    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

    public void on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }

        List<EventListener> all = new ArrayList<EventListener>();
        if (listeners.containsKey(type)) {
            all.addAll(listeners.get(type));
        }
        if (!"*".equals(type) && listeners.containsKey("*")) {
            all.addAll(listeners.get("*"));
        }

        List<EventListener> defaults = new ArrayList<EventListener>();
        for (EventListener listener : all) {
            if (isDefault(listener)) {
                defaults.add(listener);
            } else {
                listener.processEvent(event);
            }
        }
        for (EventListener listener : defaults) {
            listener.processEvent(event);
        }
    }

    private static boolean isDefault(EventListener listener) {
        try {
            return listener.getClass().getMethod("processEvent", Event.class).isAnnotationPresent(Default.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
