/*
 * Holds one course section parsed from a JSON object whose keys carry the ns1: prefix: its text
 * fields, enrollment numbers and status, section type, and its list of meetings. Equality compares
 * only the descriptive text fields. getDateAsString reduces the meetings' dates to one shared
 * range for display.
 */
package edu.evsanix.UAgenda.UAgenda;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetail implements Serializable {
	@NonNull String title;
	@NonNull String descriptionLong;
	@NonNull String section;
	int enrollmentCap;
	int enrollmentCurrent;
	@NonNull String enrollmentStatusDescription;
	@NonNull String courseTypeDescription;	//Discussion or Laboratory, etc
	@NonNull String units;
	@NonNull ArrayList<Meeting> meetings;
	
	public CourseDetail(@NonNull JSONObject jsonObject) throws JSONException {
		title = jsonObject.getString("ns1:title");
		descriptionLong = jsonObject.getString("ns1:descrLong");
		section = jsonObject.getString("ns1:section");
		enrollmentCap = jsonObject.getInt("ns1:enroll_cap");
		enrollmentCurrent = jsonObject.getInt("ns1:enroll_cur");


		// if the section is full but still open, there is a waitlist
		String enroll_stat = jsonObject.getString("ns1:enroll_stat");
		// A section that is full but reported with status O is shown as a wait list instead of the
		// supplied description; for example, cap 30 with 30 enrolled.
		if (enrollmentCap == enrollmentCurrent && enroll_stat.equals("O")){
			enrollmentStatusDescription = "Wait List";
		} else{ // otherwise read from json file
			enrollmentStatusDescription = jsonObject.getString("ns1:enroll_stat_descr");
		}

		courseTypeDescription = jsonObject.getString("ns1:course_type_descr");

		// Units can arrive as a number or as text, so a number is turned into its string form; for
		// example, 3 becomes "3".
		if(!(jsonObject.get("ns1:units") instanceof String)) {
			units = jsonObject.getInt("ns1:units") + "";
		} else {
			units = jsonObject.getString("ns1:units");
		}
		meetings = new ArrayList<>();
		@NonNull JSONObject meetingCollection = jsonObject.getJSONObject("ns1:MeetingCollection");
		
		// A collection with several meetings holds an array, while a single meeting appears as a
		// bare object. Either way, each meeting ends up as one list entry.
		if(meetingCollection.get("ns1:Meeting") instanceof JSONArray) {
			@NonNull JSONArray children = meetingCollection.getJSONArray("ns1:Meeting");
			for (int i = 0; i < children.length(); ++i) {
				Meeting currentMeeting = new Meeting(children.getJSONObject(i));
				meetings.add(currentMeeting);
			}
		} else {
			Meeting currentMeeting = new Meeting(meetingCollection.getJSONObject("ns1:Meeting"));
			meetings.add(currentMeeting);
		}

	}
	
	@Override
	public boolean equals(Object otherObj) {
		if(otherObj == null) {
			return false;
		}
		// Subclasses of CourseDetail also pass this check.
		if(!(CourseDetail.class.isAssignableFrom(otherObj.getClass()))) {
			return false;
		}
		final CourseDetail other = (CourseDetail) otherObj;
		// Enrollment counts and meetings take no part, so the same section with a new head count
		// still matches. A section that has switched to the wait-list description does not match.
		return title.equals(other.title) && descriptionLong.equals(other.descriptionLong)
				&& section.equals(other.section) && enrollmentStatusDescription.equals(other.enrollmentStatusDescription)
				&& courseTypeDescription.equals(other.courseTypeDescription) && units.equals(other.units);
	}
	
	// Returns the shared date range of all dated meetings, or null if they differ or none are dated
	String getDateAsString() {
		@Nullable Date sameStartDate = null;
		@Nullable Date sameEndDate = null;
		// The flag turns true only once a meeting with both dates is seen, and it drops to false
		// at the first start or end that differs. Meetings lacking either date are skipped.
		boolean allDatesEqual = false;
		for(Meeting currentMeeting : meetings){
			if(currentMeeting.startDate != null && currentMeeting.endDate != null) {
				allDatesEqual = true;
				if (sameStartDate == null) {
					sameStartDate = currentMeeting.startDate;
				} else if (!currentMeeting.startDate.equals(sameStartDate)) {
					allDatesEqual = false;
					break;
				}
				if (sameEndDate == null) {
					sameEndDate = currentMeeting.endDate;
				} else if (!currentMeeting.endDate.equals(sameEndDate)) {
					allDatesEqual = false;
					break;
				}
			}
		}

		// If no meeting had both dates, or any start or end differed, there is no single range to
		// show.
		if(!allDatesEqual || sameStartDate == null) {
			return null;
		}

		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// Both dates are formatted as MM/dd/yyyy in the US locale and joined by a spaced dash.
		String dateRange = dateFormat.format(sameStartDate) + " - " + dateFormat.format(sameEndDate);

		if(!dateRange.equals(" - ")) {
			return dateRange;
		}
		return "Detail Parsing Error?";
	}

	public String getSection() {
		return section;
	}
}
