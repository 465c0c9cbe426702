/*
 * Groups the courses that meet on one weekday and derives the range of hours they span. Courses
 * are added first. setStartEndTimes then scans their meetings and stores the earliest start and
 * the latest end. The hour getters only read those stored dates, so they return -1 until
 * setStartEndTimes has found at least one usable meeting.
 */
package edu.evsanix.UAgenda.UAgenda;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class CartWeeklyDataContainer implements Serializable {
    private final ArrayList<CartDataContainer> courses;

    /**
     * A date object representing the hour the earliest class of the day starts at
     */
    private Date dayStartTime;

    /**
     * A date object representing the hour the latest class of the day ends at
     */
    private Date dayEndTime;

    public CartWeeklyDataContainer() {
        courses = new ArrayList<>();
    }

    public ArrayList<CartDataContainer> getCourses() {
        return courses;
    }

    /**
     * There is no duplicate check, so a course with two meetings on this same day is added twice.
     */
    public void addCourse(CartDataContainer container) {
        this.courses.add(container);
    }

    public boolean hasCourses() {
        return this.courses.size() > 0;
    }

    public void setStartEndTimes() {
        setEndTime();
        setStartTime();
    }

    /**
     * Returns the hour of day, 0 to 23, in the device's default time zone, or -1 when no timed
     * in-person meeting was found.
     */
    public int getStartTime() {
        if (dayStartTime == null) return -1;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(dayStartTime);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private void setStartTime() {
        Date smallestDate = null;
        for (CartDataContainer container : this.courses) {
            for (Meeting meeting : container.detail.meetings) {
                Date date;
                // Every meeting of each added course counts here, not only the ones on this day;
                // online meetings and meetings with no parsed start time are skipped.
                if (!meeting.isOnline() && (date = meeting.getStartTimeAsDate()) != null && (smallestDate == null || date.compareTo(smallestDate) < 0))
                    smallestDate = date;
            }
        }
        dayStartTime = smallestDate;
    }

    public int getEndTime() {
        if (dayEndTime == null) return -1;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(dayEndTime);
        // Adds one so a partly used hour is still covered: an end of 14:50 gives 15, and an end of
        // exactly 15:00 gives 16.
        return 1 + calendar.get(Calendar.HOUR_OF_DAY);
    }

    private void setEndTime() {
        Date largestDate = null;
        for (CartDataContainer container : this.courses) {
            for (Meeting meeting : container.detail.meetings) {
                Date date;
                if (!meeting.isOnline() && (date = meeting.getEndTimeAsDate()) != null && (largestDate == null || date.compareTo(largestDate) > 0))
                    largestDate = date;
            }
        }
        dayEndTime = largestDate;
    }
}
