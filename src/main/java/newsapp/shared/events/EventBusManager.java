/*
 * Hands out EventBus's process-wide default bus, so all callers share it.
 */
package newsapp.shared.events;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
