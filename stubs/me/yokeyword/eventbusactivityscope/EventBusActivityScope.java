// Stand-in for Fragmentation's eventbus-activity-scope (not served): one real EventBus per activity.
package me.yokeyword.eventbusactivityscope;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class EventBusActivityScope {
    private static final Map<Activity, EventBus> BUSES = new HashMap<>();

    public static synchronized EventBus getDefault(final Activity activity) {
        // A null activity gets the process-wide default bus here, unlike the library, which logs
        // an error and returns a separate spare bus.
        if (activity == null) {
            return EventBus.getDefault();
        }
        EventBus bus = BUSES.get(activity);
        if (bus == null) {
            bus = new EventBus();
            BUSES.put(activity, bus);
            final Application app = activity.getApplication();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity any, Bundle state) { }
                public void onActivityStarted(Activity any) { }
                public void onActivityResumed(Activity any) { }
                public void onActivityPaused(Activity any) { }
                public void onActivityStopped(Activity any) { }
                public void onActivitySaveInstanceState(Activity any, Bundle state) { }
                public void onActivityDestroyed(Activity destroyed) {
                    if (destroyed == activity) {
                        synchronized (EventBusActivityScope.class) {
                            BUSES.remove(destroyed);
                        }
                        app.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
        return bus;
    }
}
