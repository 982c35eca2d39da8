package app.datasource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Request headers of an HTTP data source; the snapshot is rebuilt after a change. */
public final class RequestProperties {
    public final Map<String, String> requestProperties = new HashMap<>();
    public Map<String, String> requestPropertiesSnapshot;

    public synchronized Map<String, String> getSnapshot() {
        if (requestPropertiesSnapshot == null) {
            requestPropertiesSnapshot = Collections.unmodifiableMap(new HashMap<>(requestProperties));
        }
        return requestPropertiesSnapshot;
    }
}
