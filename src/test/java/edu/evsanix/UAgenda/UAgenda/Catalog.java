package edu.evsanix.UAgenda.UAgenda;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Reads courses and their sections from the stand-in through the app's own parsing classes.
 */
final class Catalog {
    private Catalog() {
    }

    /** The course with every section the stand-in lists for it, as the course screen reads them. */
    static Course course(String subject, String number, int term) throws Exception {
        // A fresh CourseData on each call, so every call returns new Course objects.
        CourseData list = new CourseData("https://courses-api.example/courses?subject_code=" + subject + "&term_code=" + term);
        list.fetch();
        for (Object item : (Iterable<?>) list.content) {
            Course course = (Course) item;
            if (course.catalogNumber.equals(number)) {
                // The "\\A" delimiter makes the whole body one token. An empty body makes next()
                // throw.
                String xml = new Scanner(new URL("https://courses-api.example/crsdetail?subject_code=" + subject
                        + "&catalog_nbr=" + number + "&term_code=" + term).openStream(), "UTF-8").useDelimiter("\\A").next();
                JSONObject terms = XML.toJSONObject(xml).getJSONObject("UA_Courses_CourseDetail_Response").getJSONObject("ns1:Terms");
                Object details = terms.get("ns1:CourseDetail");
                // XML.toJSONObject gives a single object, not an array, when a course has one
                // section, so it is wrapped here.
                JSONArray array = details instanceof JSONArray ? (JSONArray) details : new JSONArray().put(details);
                for (int i = 0; i < array.length(); i++) {
                    course.courseDetails.add(new CourseDetail(array.getJSONObject(i)));
                }
                return course;
            }
        }
        throw new AssertionError("no course " + subject + " " + number);
    }

    /** The cart entry for one section of the course. */
    static CartDataContainer section(Course course, String section) {
        for (CourseDetail detail : course.courseDetails) {
            if (detail.section.equals(section)) {
                // A new entry on each call, so two calls for one section are distinct objects.
                return new CartDataContainer(course, detail);
            }
        }
        throw new AssertionError("no section " + section);
    }
}
