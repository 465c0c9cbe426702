/*
 * Runs a course search off the main thread. doInBackground builds the query URL from the encoded
 * text and the term code, fetches an XML body, converts it to JSON and turns each course entry
 * into a Course with a feed URL for its subject. Results are read through getSearchResults after
 * the task has run: the list is null after a network failure and empty when nothing could be
 * parsed.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.os.AsyncTask;

import edu.evsanix.UAgenda.utils.DataUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SearchLoader extends AsyncTask<Void, Void, Void> {

    private JSONObject response;
    private ArrayList<Course> allResults;
    private String query;
    private final int termCode;

    public SearchLoader(String query, int termCode) {
        this.setQuery(query);
        this.termCode = termCode;
        allResults = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String urlStr = "https://catalog-service.example/search" + "?term_code=" + termCode + "&search_text=" + this.query;
        allResults = new ArrayList<>();

        try {
            String xml_data = DataUtils.readBody(urlStr);

            JSONObject ua_courses_info = XML.toJSONObject(xml_data).getJSONObject("UA_Courses_Search_Response");
            // Saved before the array lookup so the fallback below can still read the response when
            // it holds a single course object.
            response = ua_courses_info;
            JSONArray listOfCourses = ua_courses_info.getJSONArray("ns1:Course");
            for (int courseIndex = 0; courseIndex < listOfCourses.length(); courseIndex++) {
                JSONObject indivCourse = listOfCourses.getJSONObject(courseIndex);
                Course course = new Course(indivCourse, urlStr, this.termCode);
                course.feed = "https://catalog-service.example/courses" + "?subject_code=" + course.subjectCode + "&term_code=" + this.termCode;
                allResults.add(course);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            allResults = null;
        } catch (JSONException e) {
            try {
                JSONObject indivCourse = response.getJSONObject("ns1:Course");
                Course course = new Course(indivCourse, urlStr, this.termCode);
                course.feed = "https://catalog-service.example/courses" + "?subject_code=" + course.subjectCode + "&term_code=" + this.termCode;
                allResults.add(course);
            } catch (JSONException | NullPointerException e2) {
                // no matching course in the response
            }
        }

        return null;
    }

    private void setQuery(String query) {
        try {
            // URLEncoder turns spaces into plus signs and encodes real plus signs as %2B, so
            // swapping the plus signs for %20 changes only the spaces: intro biology becomes
            // intro%20biology.
            this.query = URLEncoder.encode(query, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Course> getSearchResults() {
        return allResults;
    }

}
