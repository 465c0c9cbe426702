/* Stand-in for the Fabric/Crashlytics SDK, which no registry serves: only the members the app calls; all output goes to android.util.Log. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Base of the events: keeps the attributes it is given, in order, for Answers to log. */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final Map<String, String> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
