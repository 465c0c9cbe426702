/*
 * Parses one meeting from a JSON object into its instructors, two-letter day codes, start and end
 * times, date range, location and building ID, and then renders or compares these values.
 * getDaysTimesAsString feeds the display. The time-as-Date methods parse times of day so that
 * getMeetingLengthMinutes and isOverlapping can do arithmetic on them. The class is Serializable
 * so that meetings can be passed inside a Bundle.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Meeting implements Serializable {
    String location;
    String buildingID;

    String startTime;
    String endTime;
    final ArrayList<Instructor> instructors = new ArrayList<>();
    Date startDate;
    Date endDate;
    String startDateString;

    /**
     * Two-character day codes in source order, split from the days string.
     */
    ArrayList<String> daysOfWeek;

    public Meeting(JSONObject singleMeeting) throws JSONException {
        JSONObject originalInstructorObj = singleMeeting.getJSONObject("ns1:InstructorCollection");
        // The collection holds either an array of instructors or a single object when there is
        // only one; both shapes end up as entries in the list.
        if (originalInstructorObj.get("ns1:Instructor") instanceof JSONArray) {
            JSONArray instructorArr = originalInstructorObj.getJSONArray("ns1:Instructor");
            for (int instructorIndex = 0; instructorIndex < instructorArr.length(); instructorIndex++) {
                instructors.add(new Instructor(instructorArr.getJSONObject(instructorIndex)));
            }
        } else {
            instructors.add(new Instructor(originalInstructorObj.getJSONObject("ns1:Instructor")));
        }

        daysOfWeek = new ArrayList<>();
        String daysOfWeekAsString = singleMeeting.getString("ns1:days_of_week");
        // Cuts the days string into two-character pieces. A six-character string yields three
        // codes, and an odd trailing character is dropped, so a length of 5 gives two codes.
        for (int i = 0; i <= daysOfWeekAsString.length() - 2; i += 2) {
            daysOfWeek.add(daysOfWeekAsString.substring(i, i + 2));
        }

        this.startTime = singleMeeting.getString("ns1:start_time");
        this.endTime = singleMeeting.getString("ns1:end_time");

        // On a parse failure the dates stay null; endDate can stay null while startDate is set if
        // only the end date fails, and getDateAsString then gives no range.
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            startDateString = singleMeeting.getString("ns1:start_date");
            startDate = format.parse(startDateString);
            endDate = format.parse(singleMeeting.getString("ns1:end_date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The building ID below may arrive as a string or as a number; either way it is stored as
        // text.
        this.location = singleMeeting.getString("ns1:location");

        if (singleMeeting.get("ns1:bldg_id") instanceof String)
            this.buildingID = singleMeeting.getString("ns1:bldg_id");
        else
            this.buildingID = "" + singleMeeting.getInt("ns1:bldg_id");
    }

    /**
     * Formats the range as MM/dd/yyyy - MM/dd/yyyy, or returns null when either date is missing.
     */
    public String getDateAsString() {
        if (startDate == null || endDate == null)
            return null;
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String returnStr = format.format(startDate) + " - " + format.format(endDate);

        if (returnStr.equals(" - ")) {
            returnStr = null;
        }

        return returnStr;
    }

    /**
     * Joins the day codes with slashes and appends the time span: [Mo, We] with 09:00 AM and 09:50
     * AM gives Mo/We 09:00 AM - 09:50 AM. With no days the result starts with a space.
     */
    public String getDaysTimesAsString() {
        StringBuilder summaryString = new StringBuilder();
        for (int i = 0; i < daysOfWeek.size(); i++) {
            if (summaryString.toString().equals("")) {
                summaryString = new StringBuilder(daysOfWeek.get(i));
            } else {
                summaryString.append("/");
                summaryString.append(daysOfWeek.get(i));
            }
        }

        summaryString.append(" ").append(startTime).append(" - ").append(endTime);
        return summaryString.toString();
    }

    /**
     * Parses the start time with hh:mm aa, so the Date holds only a time of day on the epoch date.
     * Text that does not match is logged and gives null.
     */
    public Date getStartTimeAsDate() {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);

        try {
            return format.parse(startTime);
        } catch (ParseException e) {
            Log.e(getClass().getSimpleName(), "Could not convert meeting time to date: " + startTime);
            return null;
        }

    }

    public Date getEndTimeAsDate() {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);

        try {
            return format.parse(endTime);
        } catch (ParseException e) {
            Log.e(getClass().getSimpleName(), "Could not convert meeting time to date: " + endTime);
            return null;
        }

    }

    /**
     * Subtracts the parsed times in milliseconds, then divides down to minutes: 09:00 AM to 09:50
     * AM is 3,000,000 ms, which is 3000 s and 50 minutes. Precondition: both times must parse,
     * since the result of each parse is dereferenced directly.
     */
    public int getMeetingLengthMinutes() {
        long difference = (getEndTimeAsDate().getTime() - getStartTimeAsDate().getTime()) / 1000;
        return (int) difference / 60;
    }

    /**
     * Only the exact location text Online counts.
     */
    public boolean isOnline() {
        return location.equals("Online");
    }

    /**
     * Strict interval test in which each meeting must start before the other ends, so 9:00-9:50
     * and 9:50-10:40 do not overlap. Only times of day are compared, not days of the week.
     */
    public boolean isOverlapping(Meeting m) {
        return (getStartTimeAsDate().before(m.getEndTimeAsDate()) &&
                m.getStartTimeAsDate().before(getEndTimeAsDate()));
    }
}
