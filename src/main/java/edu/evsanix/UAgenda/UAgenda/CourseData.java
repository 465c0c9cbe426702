/*
 * Downloads a catalogue source, converts its XML body to JSON, and fills content with Subject
 * entries or Course entries, depending on which response element is present. Subjects get the term
 * code cut from the source's query string, while courses get the whole source.
 */
package edu.evsanix.UAgenda.UAgenda;

import androidx.annotation.NonNull;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.utils.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CourseData extends AppData {
	
	@NonNull private final String source;
	
	public CourseData(@NonNull String source) {
		super(source);
		this.source = source;
		emptyString = "No classes found.";
	}
	
	@Override
	public boolean fetch() {
		content = new ArrayList<>();
		
		try {
			// Skips the 10 characters of "term_code=" and keeps everything after it as the term
			// code.
			@NonNull String termCode = source.substring(source.indexOf("term_code=") + 10);
			@NonNull String xml = DataUtils.readBody(source);
			@NonNull JSONObject all = XML.toJSONObject(xml);
			if(all.has("UA_Courses_Subjects_Response")) {
				JSONArray jsonArray = all.getJSONObject("UA_Courses_Subjects_Response").getJSONArray("ns1:Subject");
				for (int i = 0; i < jsonArray.length(); ++i)
					//noinspection unchecked
					((List<Subject>) content).add(new Subject(jsonArray.getJSONObject(i), termCode));
			} else {
				JSONObject responseContent = all.getJSONObject("UA_Courses_Courses_Response");
				try {
					@NonNull JSONArray courses = responseContent.getJSONArray("ns1:Course"); // Throws JSONException if it's not an array. (Only 1 course)
					for(int i = 0; i < courses.length(); ++i) {
						JSONObject jsonObject = courses.getJSONObject(i);
						Course next = new Course(jsonObject, source, -1);
						//noinspection unchecked
						((List<Course>) content).add(next);
					}
				} catch (JSONException e) {	// Only one course found
					@NonNull JSONObject course = responseContent.getJSONObject("ns1:Course");
					Course next = new Course(course, source, -1);
					//noinspection unchecked
					((List<Course>) content).add(next);
				}
			}
		} catch (IOException | JSONException e) {
			// Read or parse failures are only logged. Content keeps whatever entries were added
			// before the failure, and fetch still returns true.
			e.printStackTrace();
		}
		return true;
	}
}
