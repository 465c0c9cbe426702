/*
 * Holds a subject's code and description parsed from a JSON object, plus the term code given by
 * the caller; missing keys throw JSONException.
 */
package edu.evsanix.UAgenda.UAgenda;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Subject implements Serializable {
    String code;
    String description;
    String termCode;

    public Subject(JSONObject singleSubject, String termCode) throws JSONException {
        code = singleSubject.getString("ns1:subject_code");
        description = singleSubject.getString("ns1:subject_descr");
        this.termCode = termCode;
    }
}
