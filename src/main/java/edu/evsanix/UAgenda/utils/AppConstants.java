package edu.evsanix.UAgenda.utils;

/**
 * Day names indexed from Sunday, as Calendar counts them; the short names are the API's
 * days_of_week codes.
 */
public final class AppConstants {
    /**
     * Index 0 is Sunday. Calendar.SUNDAY is 1, so a Calendar day needs one subtracted to index
     * these arrays.
     */
    public static final String[] SHORT_NAMES = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
    public static final String[] LONG_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private AppConstants() {
    }
}
