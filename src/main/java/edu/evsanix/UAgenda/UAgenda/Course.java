/*
 * A serializable course record parsed from a JSON object with ns1-prefixed keys, together with a
 * list of its section details. A second constructor copies the fields of another Course, and
 * containsDetails checks for one detail in the list.
 */
package edu.evsanix.UAgenda.UAgenda;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Course implements Serializable {
    String feed;
    int termCode;
    String subjectCode;
    String catalogNumber;
    String description;
    ArrayList<CourseDetail> courseDetails;

    public Course(JSONObject course, String feed, int termCode) throws JSONException {
        this.feed = feed;
        // A term code in the JSON takes precedence over the termCode argument.
        if (course.has("ns1:term_code"))
            this.termCode = course.getInt("ns1:term_code");
        else this.termCode = termCode;
        // getString throws JSONException if the subject, catalog number or description key is
        // missing.
        this.subjectCode = course.getString("ns1:subject_code");
        this.catalogNumber = course.getString("ns1:catalog_nbr");
        this.description = course.getString("ns1:descr");
        // The list starts empty; this constructor reads no details from the JSON.
        courseDetails = new ArrayList<>();
    }

    public Course(Course course) {
        this.termCode = course.termCode;
        this.feed = course.feed;
        this.subjectCode = course.subjectCode;
        this.catalogNumber = course.catalogNumber;
        this.description = course.description;
        // Both objects share the same details list, so details added through either one appear in
        // both.
        this.courseDetails = course.courseDetails;
    }

    /**
     * A linear scan using CourseDetail.equals; it returns false on an empty list.
     */
    public boolean containsDetails(CourseDetail details) {
        for (CourseDetail courseDetail : courseDetails) {
            if (courseDetail.equals(details))
                return true;
        }
        return false;
    }

    public int getTermCode() {
        return termCode;
    }

    public String getCatalogNumber() {
        return catalogNumber;
    }

    public String getSubjectCode() {
        return subjectCode;
    }
}
