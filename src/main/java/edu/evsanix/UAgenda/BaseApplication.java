package edu.evsanix.UAgenda;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;

import edu.evsanix.UAgenda.UAgenda.CartDataContainer;
import edu.evsanix.UAgenda.UAgenda.Course;
import edu.evsanix.UAgenda.UAgenda.CourseAdapter;
import edu.evsanix.UAgenda.UAgenda.NotificationHelper;
import edu.evsanix.UAgenda.UAgenda.Subject;
import edu.evsanix.UAgenda.UAgenda.SubjectAdapter;
import edu.evsanix.UAgenda.UAgenda.Term;
import edu.evsanix.UAgenda.UAgenda.TermAdapter;
import edu.evsanix.UAgenda.utils.DataUtils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class BaseApplication extends MultiDexApplication {
    // Data
    private static final String TAG = "BaseApplication";
    public ArrayList<AppData> data;
    public String firebaseToken;

    // Data utilities
    public DrawerListAdapter drawerListAdapter;

    // Service URLs
    public static final String SOC_JSON_URL = "https://files.example/shared/static/config.txt";
    public static final String S3_BUCKET_URL = "http://static.example/links.json";
    public static final String BASE_URL = "https://courses-api.example/";
    static final String SURVEY_URL = "https://survey.example/form/survey";

    // Hero
    private Drawable currentHero;

    // Term information
    public String currentTermName;
    private String currentTermDateString;
    private int currentTermCode;

    // Snackbar
    private Snackbar activeSnackBar;

    // Cart Modified boolean
    private boolean cartModified;

    // Cache
    public static final String CACHE_DIR = "/data/data/edu.evsanix.UAgenda/cache/";

    // Courses that still need to be added to the server, due to network connection issues
    private final ArrayList<CartDataContainer> addToServer = new ArrayList<>();

    // Courses that still need to be removed from the server, due to network connection issues
    private final ArrayList<CartDataContainer> removeFromServer = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        data = new ArrayList<>();
        cartModified = false;

        new NotificationHelper(this);

        Crashlytics.log(Log.VERBOSE, TAG, "onCreate() success");
    }

    /**
     * Gets the AppData object with the given id from this BaseApplication object's ArrayList
     *
     * @param id the id of the data to load
     * @return the AppData, or null if none matches
     */
    public AppData getData(String id) {
        // Non-word characters are stripped before comparing, so "CS 110" and "CS110" resolve to
        // the same entry; stored ids must already be in this stripped form or they never match.
        String formattedID = id.replaceAll("\\W+", "");
        for (AppData currentData : data) {
            if (currentData.id.equals(formattedID))
                return currentData;

        }
        return null;
    }

    /**
     * Initializes the adapter to be displayed using the correct adapter and viewholder based off
     * the type of list passed in
     *
     * @param list    the list of items that will be displayed
     * @param fromRef the android view of the list
     * @return the adapter to be displayed
     */
    public AbstractAdapter getAdapter(List list, RecyclerView fromRef) {
        // Stays null for a null or empty list, or when the first element is not a Term, Subject or
        // Course; callers must handle a null adapter.
        AbstractAdapter adapter = null;

        if (list != null && list.size() != 0) {

            // The adapter type is chosen from the first element only, so the list is assumed to
            // hold a single element type.
            Object type = list.get(0);
            if (type instanceof Term) {

                // The iterator's remove is used so ended terms can be dropped while walking the
                // list without a ConcurrentModificationException; this mutates the caller's list
                // in place.
                ListIterator listIterator = list.listIterator();
                Date currentDate = Calendar.getInstance().getTime();

                // Drop terms that have already ended
                while (listIterator.hasNext()) {
                    Term currentTerm = (Term) listIterator.next();
                    // A term whose end date is exactly now is kept; only terms ending strictly
                    // before the current time are removed.
                    if (currentDate.after(currentTerm.endDate))
                        listIterator.remove();
                }

                // If every term had ended the list is now empty, but a TermAdapter is still
                // created for it.
                adapter = new TermAdapter(this, list, fromRef);
            } else if (type instanceof Subject) {
                adapter = new SubjectAdapter(this, list, fromRef);
            } else if (type instanceof Course) {
                adapter = new CourseAdapter(this, list, fromRef);
            }
        }

        return adapter;
    }

    /**
     * Checks if the device is connected to the internet
     *
     * @return whether or not the device is connected to the internet
     */
    public boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;


        NetworkInfo network = cm.getActiveNetworkInfo();
        // Any active network counts, even one not yet connected, so a true result does not promise
        // the request will reach the server.
        return network != null;
    }

    /**
     * Gets whether or not the cart has been modified this session
     *
     * @return whether or not the cart has been modified this session
     */
    public boolean isCartModified() {
        return cartModified;
    }

    /**
     * Notifies screens that the cart has been modified by the user this session
     */
    public void modifyCart() {
        cartModified = true;
    }

    /**
     * Sets up information about the term
     *
     * @param term term object with details
     */
    public void setCurrentTermInfo(Term term) {
        // The name must be set before setCurrentHero runs, because the hero is picked from
        // currentTermName.
        setCurrentTermCode(term.code);
        setCurrentTermName(term.getDescription());
        setCurrentTermDateString(term.getDateAsString());
        setCurrentHero();
    }

    public int getCurrentTermCode() { return currentTermCode;}

    public void setCurrentTermCode(int termCode) { this.currentTermCode = termCode; }

    /**
     * Gets the start and end dates of the current term in string format
     *
     * @return term dates
     */
    public String getCurrentTermDateString() {
        return currentTermDateString;
    }

    /**
     * Saves the start and end dates of this term in string format
     *@param dateString term dates
     */
    private void setCurrentTermDateString(String dateString) {
        currentTermDateString = dateString;
    }

    /**
     * Stores the name of the term
     *
     * @param currentTermName string of the term and year
     */
    private void setCurrentTermName(String currentTermName) {
        this.currentTermName = currentTermName;
    }

    /**
     * Gets the background image for the list based on the season of the term
     *
     * @return the drawable of the photograph
     */
    public Drawable getCurrentHero() {
        return currentHero;
    }

    /**
     * Sets the hero based on the current term name
     */
    private void setCurrentHero() {
        // Only a null name falls back to the fall image; a non-null name with no season word
        // leaves the previous hero unchanged.
        if (currentTermName != null) {
            if (currentTermName.contains("Fall"))
                currentHero = ContextCompat.getDrawable(this, R.drawable.hero_fall);
            else if (currentTermName.contains("Winter"))
                currentHero = ContextCompat.getDrawable(this, R.drawable.hero_winter);
            else if (currentTermName.contains("Spring"))
                currentHero = ContextCompat.getDrawable(this, R.drawable.hero_spring);
            else if (currentTermName.contains("Summer"))
                currentHero = ContextCompat.getDrawable(this, R.drawable.hero_summer);
        } else
            currentHero = ContextCompat.getDrawable(this, R.drawable.hero_fall);
    }

    /**
     * Sets the hero based on the specified term code
     * @param termCode the term code
     */
    public void setCurrentHeroByTermCode(String termCode) {
        String springTermCode = getString(R.string.spring_term_code);
        String summerTermCode = getString(R.string.summer_term_code);
        String fallTermCode = getString(R.string.fall_term_code);
        String winterTermCode = getString(R.string.winter_term_code);

        // A code matching none of the four season codes leaves the current hero as it was.
        if (termCode.equals(fallTermCode))
            currentHero = ContextCompat.getDrawable(this, R.drawable.hero_fall);
        else if (termCode.equals(winterTermCode))
            currentHero = ContextCompat.getDrawable(this, R.drawable.hero_winter);
        else if (termCode.equals(springTermCode))
            currentHero = ContextCompat.getDrawable(this, R.drawable.hero_spring);
        else if (termCode.equals(summerTermCode))
            currentHero = ContextCompat.getDrawable(this, R.drawable.hero_summer);
    }

    /**
     * Sets the active snack bar of whatever activity the user is currently on
     *
     * @param activeSnackBar snack bar object
     */
    public void setActiveSnackBar(Snackbar activeSnackBar) {
        this.activeSnackBar = activeSnackBar;
    }

    /**
     * Dismisses active snackbar if there is one
     */
    public void dismissSnackBarIfActive() {
        if (activeSnackBar != null) {
            activeSnackBar.dismiss();
            // Cleared after dismissing so a second call does nothing and the old snackbar is not
            // held.
            activeSnackBar = null;
        }
    }

    /**
     * Add courses to the server, or queue them when there is no internet connection.
     *
     */
    public void sendAddedCoursesToServer(CartDataContainer dataContainer, Context context) {
        //First, check internet to see if we can even do this.
        if (!hasInternet()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.unable_to_add)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Then set up for a cart update when internet access is available
            addToServer.add(dataContainer);

        } else {
            //If we have an internet connection, then first update the ones that we couldn't before connectivity loss
            updateAddedCoursesToServer();

            // The same six fields are sent for adds and removes; meeting_nbr is always "1".
            HashMap<String, String> courseAdditionData = new HashMap<>();
            courseAdditionData.put("fcm_token", firebaseToken);
            courseAdditionData.put("term_code", String.valueOf(dataContainer.getCourse().getTermCode()));
            courseAdditionData.put("subject_code", dataContainer.getCourse().getSubjectCode());
            courseAdditionData.put("catalog_nbr", dataContainer.getCourse().getCatalogNumber());
            courseAdditionData.put("section", dataContainer.getDetail().getSection());
            courseAdditionData.put("meeting_nbr","1");

            // Fire-and-forget: the response is never inspected, so a server-side failure does not
            // requeue the course.
            new PostData("user_meeting/post_user_meeting.php", courseAdditionData).execute();
        }

    }

    /**
     * Queued adds are replayed in the order they were queued, then the queue is emptied whether or
     * not each post succeeded.
     */
    private void updateAddedCoursesToServer() {
        for (int i = 0; i < addToServer.size(); i++) {
            HashMap<String, String> courseAdditionData = new HashMap<>();
            courseAdditionData.put("fcm_token", firebaseToken);
            courseAdditionData.put("term_code", String.valueOf(addToServer.get(i).getCourse().getTermCode()));
            courseAdditionData.put("subject_code", addToServer.get(i).getCourse().getSubjectCode());
            courseAdditionData.put("catalog_nbr", addToServer.get(i).getCourse().getCatalogNumber());
            courseAdditionData.put("section", addToServer.get(i).getDetail().getSection());
            courseAdditionData.put("meeting_nbr","1");

            new PostData("user_meeting/post_user_meeting.php", courseAdditionData).execute();
        }
        // Clearing after the loop relies on execute() not re-entering this list; items added while
        // replaying would be lost.
        addToServer.clear();

    }

    /**
     * Removes courses from the server, or queues them when there is no internet connection.
     *
     */

    public void sendRemovedCoursesToServer(CartDataContainer dataContainer, Context context) {
        //First, check internet to see if we can even do this.
        if (!hasInternet()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.unable_to_remove)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Then set up for a cart update when internet access is available
            removeFromServer.add(dataContainer);

        } else {
            //If we have an internet connection, then first update the ones that we couldn't before connectivity loss
            // Pending adds go first, so an add queued offline reaches the server before a later
            // removal of the same course.
            updateAddedCoursesToServer();
            updateRemovedCoursesToServer();

            HashMap<String, String> courseRemoveData = new HashMap<>();
            courseRemoveData.put("fcm_token", firebaseToken);
            courseRemoveData.put("term_code", String.valueOf(dataContainer.getCourse().getTermCode()));
            courseRemoveData.put("subject_code", dataContainer.getCourse().getSubjectCode());
            courseRemoveData.put("catalog_nbr", dataContainer.getCourse().getCatalogNumber());
            courseRemoveData.put("section", dataContainer.getDetail().getSection());
            courseRemoveData.put("meeting_nbr", "1");

            new PostData("user_meeting/remove_user_from_meeting.php", courseRemoveData).execute();
        }
    }

    /**
     * Same replay-then-clear rule as updateAddedCoursesToServer, for the removal queue.
     */
    private void updateRemovedCoursesToServer() {
        for (int i = 0; i < removeFromServer.size(); i++) {
            HashMap<String, String> removedCourseData = new HashMap<>();
            removedCourseData.put("fcm_token", firebaseToken);
            removedCourseData.put("term_code", String.valueOf(removeFromServer.get(i).getCourse().getTermCode()));
            removedCourseData.put("subject_code", removeFromServer.get(i).getCourse().getSubjectCode());
            removedCourseData.put("catalog_nbr", removeFromServer.get(i).getCourse().getCatalogNumber());
            removedCourseData.put("section", removeFromServer.get(i).getDetail().getSection());
            removedCourseData.put("meeting_nbr","1");

            new PostData("user_meeting/remove_user_from_meeting.php", removedCourseData).execute();
        }
        removeFromServer.clear();

    }


    /**
     * Class created to run an async call in the background.  Designed to handle posting edits to servers
     */
    class PostData extends AsyncTask<Void, String, String> {

        final String url;
        final HashMap<String, String> parameters;

        PostData(String targetUrl, HashMap<String, String> params) {
            // Every endpoint path is resolved against this fixed prefix, so callers pass only the
            // relative script path.
            url = "https://api.example/app/" + targetUrl;
            parameters = params;
        }


        @Override
        protected String doInBackground(Void... voids) {

            // Connectivity is checked again on the worker thread because it may have dropped since
            // the request was queued.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null)
                return "no internet";


            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null) {
                return "no internet";
            }
            try {
                HttpURLConnection conn = DataUtils.getConnection(url, DataUtils.createQuery(parameters));
                return DataUtils.readResponse(conn);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An IOException is reported with the same text as having no network, so callers
            // cannot tell the two apart.
            return "no internet";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


}
