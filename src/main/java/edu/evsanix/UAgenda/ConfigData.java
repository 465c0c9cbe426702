package edu.evsanix.UAgenda;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An abstract class for reading in and storing data
 */
public abstract class ConfigData extends AppData {
    protected int version;
    /**
     * Transient so the loaded flag is excluded from serialization and starts false again after
     * restore.
     */
    protected transient boolean loaded = false;

    /**
     * Minimal constructor for populating data using a URL
     */
    protected ConfigData() {
        // Every subclass is bound to the shared config URL; the source cannot be chosen per
        // subclass.
        super(BaseApplication.SOC_JSON_URL);
    }

    /**
     * Given a JSON array, populate the content inside the array and do not unpackage any information
     *
     * @param values the array contents
     * @throws JSONException if parsing fails
     */
    protected abstract void parse(JSONArray values) throws JSONException;
}
