package prilelor.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app.
 */
public class AppEventBus {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
