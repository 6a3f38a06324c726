// Stand-in for the statistics service's agent: records each event it is sent, in order, instead of uploading it.
package dalrotix;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsAgent {

    /** One recorded event: its group, its id and its values. */
    public static final class Event {
        public final String group;
        public final String id;
        public final Map<String, String> values;

        Event(String group, String id, Map<String, String> values) {
            this.group = group;
            this.id = id;
            this.values = values;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void init(Context context, DalroTixConfig config) {
        DalroTixContext.getInstance(context.getPackageName(), context, config);
    }

    public static void onCommon(Context context, String group, String id, Map<String, String> values) {
        EVENTS.add(new Event(group, id, values == null ? new HashMap<>() : new HashMap<>(values)));
    }

    /** The events recorded so far. */
    public static List<Event> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
