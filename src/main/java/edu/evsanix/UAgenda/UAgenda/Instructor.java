/*
 * Holds one instructor's full name and NetID read from a JSON object; a missing key makes the
 * constructor throw JSONException.
 */
package edu.evsanix.UAgenda.UAgenda;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class Instructor implements Serializable {
    String instructorName;
    String instructorNetID;

    public Instructor(JSONObject singleInstructor) throws JSONException {
        this.instructorName = singleInstructor.getString("ns1:fullname");
        this.instructorNetID = singleInstructor.getString("ns1:netid");
    }
}
