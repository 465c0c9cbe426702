package edu.evsanix.UAgenda.UAgenda;

import android.text.format.DateUtils;
import android.util.Log;

import edu.evsanix.UAgenda.ConfigData;
import edu.evsanix.UAgenda.JSONParser;
import edu.evsanix.UAgenda.utils.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Loads the list of terms that have not ended yet, newest end date first.
 */
public class UAgendaConfig extends ConfigData {

    public UAgendaConfig() {
        emptyString = "No classes found.";
        expirationTime = 2 * DateUtils.DAY_IN_MILLIS;
    }

    @Override
    public boolean fetch() {
        try {
            JSONParser parser = new JSONParser();
            shareLinks = parser.getJSONObject("http://static.uagenda.evsanix.edu/links.json");

            JSONArray array = parser.getJSONArray(url);

            if (array != null) {
                // Element 0 holds the version number; element 1 holds the term source, read in
                // parse.
                JSONObject config = array.getJSONObject(0);

                int version = config.getInt("version");
                // An unchanged version means the stored content stays as it is and nothing is
                // re-parsed.
                if (version == this.version) {
                    return false;
                }

                // The content list is replaced before parsing, and the version is recorded only once
                // parsing succeeds, so a failed parse is tried again on the next fetch.
                this.content = new ArrayList<>();

                parse(array);
                this.version = version;
            } else {
                Log.e(getClass().getSimpleName(), "Failed to pull JSON from url " + url);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        loaded = true;
        return true;
    }

    @Override
    protected void parse(JSONArray array) throws JSONException {
        JSONObject config = array.getJSONObject(1);

        String termsURL = config.getString("baseURL") + config.getString("terms");

        try {
            String xml = DataUtils.readBody(termsURL);

            JSONObject termsObject = XML.toJSONObject(xml);
            JSONArray termArray = termsObject.getJSONObject("UA_Courses_Terms_Response")
                    .getJSONArray("ns1:Term");

            for (int i = 0; i < termArray.length(); i++) {
                JSONObject object = termArray.getJSONObject(i);
                Term term = new Term(object);

                // Terms that end exactly now or earlier are dropped, and so are terms whose end
                // date failed to parse.
                Date now = Calendar.getInstance().getTime();
                boolean isNotOverYet = term.endDate != null && now.before(term.endDate);

                if (isNotOverYet)
                    ((List<Term>) content).add(term);
            }

            Collections.sort((List<Term>) content, new Comparator<Term>() {
                @Override
                public int compare(Term term1, Term term2) {
                    return term1.endDate.compareTo(term2.endDate);
                }
            });

            // Sorting ascending and then reversing puts the latest end date first.
            Collections.reverse((List<Term>) content);
        } catch (IOException e) {
            e.printStackTrace();
            // Reported as a failed parse, so fetch does not take the empty list as the terms.
            throw new JSONException(e.toString());
        }
    }
}
