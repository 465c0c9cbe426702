/*
 * Holds one academic term, built either from a JSON object with ns1: keys or as a placeholder from
 * a description alone. Dates are parsed as MM/dd/yyyy in the US locale. If parsing fails, the
 * stack trace is printed and the dates that were not reached stay null. getDateAsString formats
 * the start and end dates as a range.
 */
package edu.evsanix.UAgenda.UAgenda;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Term implements Serializable {

    String description;
    public int code;

    public Date endDate;
    private Date startDate;

    public Term(JSONObject object) throws JSONException {
        code = object.getInt("ns1:term_code");

        description = object.getString("ns1:term_descr");

        String end = object.getString("ns1:term_end");
        String start = object.getString("ns1:term_start");

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            // If the end date fails to parse, the start date is never parsed, so a non-null
            // startDate means endDate is set too.
            endDate = format.parse(end);
            startDate = format.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Term(String description) {
        this.description = description;
        // Placeholder terms have code -1, an end date at the epoch and no start date, so
        // getDateAsString returns null for them.
        code = -1;
        endDate = new Date(0);
    }

    public String getDateAsString() {
        // Without a start date there is no range to show, and returning here also avoids
        // formatting null.
        if (startDate == null)
            return null;

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String text = format.format(startDate) + " - " + format.format(endDate);

        if (text.equals(" - "))
            return null;
        else
            return text;
    }

    public String getDescription() {
        return description;
    }
    public int getCode() {
        return code;
    }



}
