// Stand-in for the outside WUP request extras (no registry serves it): a plain key/value holder
// written from this project's callers (StatReqExtraData).
package qrom.component.wup;

import java.util.HashMap;
import java.util.Map;

/** Caller data kept with a request and handed back in its callbacks. */
public class QRomWupReqExtraData {

    private final Map<String, Object> extras = new HashMap<String, Object>();

    public final void addWupReqExtraData(String key, Object value) {
        extras.put(key, value);
    }

    /** The value added under key, or null. */
    public final Object getWupExtraData(String key) {
        return extras.get(key);
    }
}
