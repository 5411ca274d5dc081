// Stand-in for the Brightcove player SDK's com.brightcove.player.event.Default: marks a listener's
// processEvent as the default handling of its event type (EventEmitter runs those after the others).
package com.brightcove.player.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Default {
}
