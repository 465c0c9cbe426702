/*
 * Shows every section of one course taken from the host activity's intent. onCreateView either
 * draws at once through updateView or first fetches section details in GetCourseData, which then
 * redraws through the same updateView. updateView builds one inflated block per CourseDetail: a
 * section whose number contains the current lecture's number is drawn in the discussion area, and
 * any other starts a new lecture block with a cart button. Tapping add runs getFollowup and either
 * hands lab and discussion choices to the host's OnFollowUpNeededListener or shows a snackbar;
 * removing goes through CartSnackbar, whose undo comes back to snackbarUndoClicked. onAttach must
 * run before onCreateView, since it sets the activity and listener that everything else uses.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.HomeActivity;
import edu.evsanix.UAgenda.R;
import edu.evsanix.UAgenda.utils.DataUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Implements SnackbarUndoCallback so that the remove button can pass this fragment to CartSnackbar
 * as its undo target.
 */
public class CourseAllMeetingsFragment extends Fragment implements SnackbarUndoCallback
{
    private ProgressBar progressBar;
    /**
     * Set true for each new view and cleared after the first section is added; it is only read by
     * the removeView check in updateView.
     */
    private boolean firstTime;
    private Course course;
    /**
     * Host activity as a BaseActivity; its app field supplies the term dates, data sources, cart
     * cache, internet check and the token logged with analytics events.
     */
    private BaseActivity context;
    /**
     * Feed data source for the course; it stays null when fromCart is set or the feed is null, and
     * GetCourseData writes the refreshed course back into it.
     */
    private AppData data;
    private CartCacheHelper cacheHelper;

    private String termDateString;
    /**
     * Button that was tapped most recently; setIconToAdded and snackbarUndoClicked act on it, so a
     * tap must happen before either is called.
     */
    private CartModifyButton currentAddRemoveButton;
    /**
     * Cart contents that updateView reads from the cache; attachCartButton and the remove button
     * compare against it and pass it to the snackbar.
     */
    private AppData currentCartData;
    /**
     * Two lists, indexed by CourseActivity.LAB_INDEX and DISCUSSION_INDEX, rebuilt by each
     * getFollowup call.
     */
    private ArrayList<CourseDetail>[]followUp;

    private OnFollowUpNeededListener mListener;
    private Context mContext;
    private View rootView;
    /**
     * Intent flag; when true, no feed data is read, nothing is fetched and no cart buttons are
     * attached.
     */
    private boolean fromCart;

    private static final String TAG = "CourseAllMeetingsFrag";

    @Override
    public void onAttach(Context context)
    {
        // The host must be both a BaseActivity and an OnFollowUpNeededListener; only a failure of
        // the listener cast is caught, logged and rethrown with a readable message.
        super.onAttach(context);
        mContext = context;
        this.context = (BaseActivity) getActivity();
        try
        {
            mListener = (OnFollowUpNeededListener) mContext;
        }
        catch (ClassCastException e)
        {
            Crashlytics.log("CourseAllMeetingsFragment unsuccessfully attached");
            Crashlytics.logException(e);
            throw new ClassCastException(context.toString() + " must implement OnFollowUpNeededListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is kept so that GetCourseData.onPostExecute can draw into the same view after
        // the load.
        final View view = rootView = inflater.inflate(R.layout.course_all_meetings_fragment, container, false);
        firstTime = true;
        progressBar = view.findViewById(R.id.loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The custom loading animation is set only on API 21 and up; older devices keep the
            // default spinner.
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(mContext, R.drawable.block_a_animation));
        }
        // If the app or intent is missing, the NPE is logged and creation goes on with
        // termDateString and fromCart unchanged (null and false on first creation).
        try
        {
            termDateString = context.app.getCurrentTermDateString();
            Intent intent = getActivity().getIntent();
            fromCart = intent.getBooleanExtra("fromCart", false);
        }
        catch (NullPointerException e)
        {
            Crashlytics.logException(e);
            Crashlytics.log("CourseAllMeetingsFragment onCreateView unsuccessful: NPE somewhere");
        }

        course = (Course)getActivity().getIntent().getSerializableExtra("course");
        // A null course starts HomeActivity and leaves the view empty.
        if (course == null)
        {
            Crashlytics.log("CourseAllMeetingsFragment onCreateView unsuccessful: Course was null");
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            startActivity(intent);
            return rootView;
        }

        // Cache helper for the cart; updateView reads the current cart from it on each redraw that
        // is not from the cart.
        cacheHelper = new CartCacheHelper(context.app);

        if (!fromCart)
        {
            // A course without a feed name leaves data unset, which is logged just below.
            if (course.feed != null)
            {
                data = context.app.getData(course.feed);
            }

            if (data == null)
            {
                Log.e("Arizona Mobile", "Error: invalid DataSource " + course.feed);
            }
            else if (data.content != null)
            {
                // The cache is read only when the source already holds content.
                data.readCache();
            }

            //load from web
            if (course.courseDetails.size() == 0 && context.app.hasInternet())
            {
                progressBar.setVisibility(View.VISIBLE);
                new GetCourseData().execute();
            }
            else
            {
                updateView(rootView);
            }
        }
        else
        {
            updateView(rootView);
        }
        Crashlytics.log("CourseAllMeetingsFragment view successfully created");
        return rootView;
    }

    @Override
    public void snackbarUndoClicked(ArrayList<CartDataContainer> cartDataContainer, int value)
    {
        // Puts back the cart list saved by the snackbar, then sets the button from the value code:
        // REMOVE_FROM_CART gives the in-cart button, any other code gives the add button.
        currentCartData.content = cartDataContainer;
        if (value != CartValueType.REMOVE_FROM_CART.getCode())
        {
            currentAddRemoveButton.setAddToCart();
        }
        else
        {
            currentAddRemoveButton.setInCart();
        }

        try {
            // Detaching and reattaching runs onCreateView again, so every section and its cart
            // state is rebuilt from the restored cart; if there is no activity, the NPE is only
            // logged.
            getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commitNowAllowingStateLoss();
        }
        catch (NullPointerException e) {
            Log.d(TAG, "snackbarUndoClicked: wow this sure made an NPE");
            Crashlytics.log("NPE, probably from getSupportFragmentManager()?");
        }
    }

    /**
     * Implemented by the host activity; it receives the lab and discussion lists and the container
     * for the lecture being added.
     */
    interface OnFollowUpNeededListener
    {
        void onFollowUpNeeded(ArrayList<CourseDetail>[] followUp, CartDataContainer addedData);
    }

    public void setIconToAdded()
    {
        // Throws if no cart button has been tapped yet, since currentAddRemoveButton is only set
        // in the click listeners.
        currentAddRemoveButton.setInCart();
    }

    /**
     * Wraps the add and remove image buttons of one lecture header; setInCart and setAddToCart
     * keep exactly one of them visible.
     */
    private class CartModifyButton
    {
        private final ImageButton addToCart;
        private final ImageButton removeFromCart;
        private final CourseDetail detailToAdd;
        private final CartDataContainer dataToAdd;

        CartModifyButton(View headerView, CourseDetail detail, CartDataContainer data)
        {
            addToCart = headerView.findViewById(R.id.add_lecture_to_cart);
            removeFromCart = headerView.findViewById(R.id.remove_lecture_from_cart);
            detailToAdd = detail;
            dataToAdd = data;
            // Listeners are installed here, so a button is live as soon as it is constructed.
            setAddToCartListener();
            setRemoveFromCartListener();
        }

        void setInCart()
        {
            addToCart.setVisibility(View.GONE);
            removeFromCart.setVisibility(View.VISIBLE);
        }

        void setAddToCart()
        {
            removeFromCart.setVisibility(View.GONE);
            addToCart.setVisibility(View.VISIBLE);
        }

        private void setAddToCartListener()
        {
            addToCart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Records this button so that a later follow-up result or snackbar undo
                    // updates the right header.
                    currentAddRemoveButton = CartModifyButton.this;
                    // Item name is "subject catalog term", and the item type is the term code as a
                    // string.
                    Answers.getInstance().logAddToCart(new AddToCartEvent()
                            .putItemName(course.subjectCode + " " + course.catalogNumber + " " + course.termCode)
                            .putItemType("" + course.termCode)
                            .putCustomAttribute("fcm_token", context.app.firebaseToken));

                    // getFollowup also refills followUp, which is passed on when labs or
                    // discussions exist for this lecture.
                    if(getFollowup(detailToAdd))
                    {
                        mListener.onFollowUpNeeded(followUp, dataToAdd);
                    }
                    else
                    {
                        // With no follow-up sections, only this lecture's container goes to the
                        // snackbar; the cast means the host must be a CourseActivity.
                        ArrayList<CartDataContainer> content = new ArrayList<>();
                        content.add(dataToAdd);
                        ((CourseActivity) context).createSnackBar(content);
                    }
                }
            });
        }

        private void setRemoveFromCartListener()
        {
            removeFromCart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    currentAddRemoveButton = CartModifyButton.this;
                    // The snackbar gets the whole cart and this fragment as its undo callback,
                    // then is told the item left the cart while it was in the IN_CART state.
                    CartSnackbar snackbar = new CartSnackbar(context);
                    snackbar.setAllCartData((ArrayList)currentCartData.content);
                    snackbar.setUndoCallback(CourseAllMeetingsFragment.this);
                    snackbar.setAttachTo(getActivity().findViewById(R.id.layout_container));
                    snackbar.itemRemoved(dataToAdd, CartValueType.IN_CART.getCode());
                }
            });
        }
    }

    /**
     * Fills the header, then adds one inflated block per CourseDetail to main_layout, finally
     * hiding the progress bar; it is called from onCreateView or after the background load.
     */
    private void updateView(View view)
    {
        if (!fromCart)
        {
            // The cart is read again on each redraw so that the cart buttons reflect the current
            // cache.
            currentCartData = cacheHelper.getCache();
        }

        // With no details, only the status message is shown and the header fields are left
        // unfilled.
        if (course.courseDetails.size() == 0)
        {
            if (context.app.hasInternet())
            {
                view.findViewById(R.id.no_results_found).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.no_internet_found).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            return;
        }

        TextView textView = view.findViewById(R.id.text_class_number);
        final String stringClassNumber = course.subjectCode + " " + course.catalogNumber;
        textView.setText(stringClassNumber);

        textView = view.findViewById(R.id.text_class_name);
        if (course.courseDetails.size() > 0)
        {
            // The title comes from the first detail only.
            textView.setText(course.courseDetails.get(0).title);
        }

        // Meetings missing either date are skipped. Example: if every meeting runs
        // 01/10/2024–05/01/2024, one header range is shown; if one meeting ends 03/01/2024
        // instead, differentDates is set and each meeting shows its own range further down.
        Date startDate = null, endDate = null;
        boolean differentDates = false;
        loop:
        for (CourseDetail courseDetail : course.courseDetails)
        {
            for (Meeting meeting : courseDetail.meetings)
            {
                if (meeting.startDate != null && meeting.endDate != null)
                {
                    if (startDate == null)
                    {
                        startDate = meeting.startDate;
                        endDate = meeting.endDate;
                    }
                    else if (!meeting.startDate.equals(startDate) || !meeting.endDate.equals(endDate))
                    {
                        //meetings run over different dates, so the dates are shown per meeting
                        differentDates = true;
                        break loop;
                    }
                }
            }
        }
        textView = view.findViewById(R.id.text_class_date);
        // The same format is reused later for per-meeting ranges.
        final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (differentDates)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            if (startDate == null)
            {
                // When no meeting has dates, the term's date string is shown instead.
                textView.setText(termDateString);
            }
            else
            {
                String dateString = format.format(startDate) + " - " + format.format(endDate);
                if (!dateString.equals(" - "))
                {
                    textView.setText(dateString);
                }
                else
                {
                    textView.setText(termDateString);
                }
            }
        }

        // Description and units come from the first detail where they are still empty; later
        // mismatches are only logged and do not change what is shown.
        String longDescription = "";
        String firstUnits = "";
        for (CourseDetail currentCourseDetail : course.courseDetails)
        {
            if (longDescription.equals(""))
            {
                longDescription = currentCourseDetail.descriptionLong;
            }
            else if (!longDescription.equals(currentCourseDetail.descriptionLong))
            {
                Log.e("CourseActivity", "Different course descriptions. :(");
            }
            if (firstUnits.equals(""))
            {
                firstUnits = currentCourseDetail.units;
            }
            else if (!firstUnits.equals(currentCourseDetail.units))
            {
                Log.e("CourseActivity", "Different units. :(");
            }
        }

        // For example, units "3" gives "3 Units".
        String units = firstUnits + " Units";
        textView = view.findViewById(R.id.text_units);
        textView.setText(units);

        // The description label and text stay hidden when no description was found.
        if (!longDescription.equals(""))
        {
            TextView label = view.findViewById(R.id.course_label);
            label.setVisibility(View.VISIBLE);
            textView = view.findViewById(R.id.text_course_description);
            textView.setText(longDescription);
            textView.setVisibility(View.VISIBLE);
        }

        LayoutInflater detailsInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, no sections are drawn and the method returns before the progress
        // bar is hidden.
        if (detailsInflater == null) return;

        LinearLayout mainLayout = view.findViewById(R.id.main_layout);
        // Holds the section number of the latest lecture block; each following detail is compared
        // with it.
        String currentSectionNumber = "";
        for (final CourseDetail d : course.courseDetails)
        {
            LinearLayout sectionLayout = (LinearLayout)detailsInflater.inflate(R.layout.soc_section_layout, mainLayout, false);
            // sectionLayout was just inflated with attachToRoot false, so it has no parent yet.
            // Removing it is a no-op; sections are drawn once per layout that onCreateView inflates.
            if (!firstTime) mainLayout.removeView(sectionLayout);

            if (currentSectionNumber.equals("")) currentSectionNumber = d.section;

            LinearLayout detailsLayout;
            // Example: after lecture "001", detail "001A" differs but contains "001", so it goes
            // in the discussion area; "002" does not, so it starts a new lecture block with a cart
            // button.
            if (!d.section.equals(currentSectionNumber) && d.section.contains(currentSectionNumber))
            {
                detailsLayout = sectionLayout.findViewById(R.id.discussion_details_layout);
                sectionLayout.findViewById(R.id.discussion_layout).setVisibility(View.VISIBLE);
                textView = sectionLayout.findViewById(R.id.text_discussion_number);
            }
            else
            {
                currentSectionNumber = d.section;
                detailsLayout = sectionLayout.findViewById(R.id.lecture_layout);
                detailsLayout.setVisibility(View.VISIBLE);
                RelativeLayout labelLayout = detailsLayout.findViewById(R.id.lecture_header);
                attachCartButton(labelLayout, d);
                textView = sectionLayout.findViewById(R.id.text_section_number);
            }

            // For example, type "Lecture" and section "001" give "Lecture Section 001".
            String text = d.courseTypeDescription + " Section " + d.section;
            textView.setText(text);

            final String finalLongDescription = longDescription;

            // The colour and icon come from the status text; any status other than Closed, Open or
            // Wait List gets the requirements icon.
            TextView availableView = createView(d.enrollmentStatusDescription, "", ViewGroup.LayoutParams.WRAP_CONTENT);
            switch(d.enrollmentStatusDescription)
            {
                case "Closed":
                    availableView.setTextColor(ContextCompat.getColor(context, R.color.arizona_red));
                    availableView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_closed, 0, 0, 0);
                    break;
                case "Open":
                    availableView.setTextColor(ContextCompat.getColor(context, R.color.arizona_cactus));
                    availableView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_open, 0, 0, 0);
                    break;
                case "Wait List":
                    availableView.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
                    availableView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_waitlist, 0, 0, 0);
                    break;
                default:
                    Log.e("CourseActivity", "Open w/ requirements found :)");
                    availableView.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
                    availableView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_requirements, 0, 0, 0);
                    break;
            }

            availableView.setCompoundDrawablePadding(15);
            detailsLayout.addView(availableView);

            // Meetings are numbered from 1, and the numbered labels appear only when a section has
            // more than one meeting.
            int i = 1;
            for (Meeting meeting : d.meetings)
            {
                if (d.meetings.size() > 1)
                {
                    TextView meetingLabel = createView("Meeting " + i, "", ViewGroup.LayoutParams.WRAP_CONTENT);
                    i++;
                    ((LinearLayout.LayoutParams)meetingLabel.getLayoutParams()).topMargin = 30;
                    meetingLabel.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
                    meetingLabel.setTypeface(Typeface.DEFAULT_BOLD);
                    detailsLayout.addView(meetingLabel);
                }

                // An empty location marks the meeting as TBA: createView shows the TBA string, and
                // tapping the location does nothing.
                boolean TBALocation = meeting.location.isEmpty();
                // The building ID is set as the hint and is also used for the map search on tap.
                textView = createView(meeting.location, meeting.buildingID, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_location_icon, 0, 0, 0);
                textView.setCompoundDrawablePadding(15);
                textView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!TBALocation) {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://m.campus.example/default/device/small/map/search?filter=" + meeting.buildingID));

                            startActivity(mapIntent);
                        }
                    }
                });
                detailsLayout.addView(textView);

                String meetingString = meeting.getDaysTimesAsString();
                // The placeholder time strings leave out the time row only when a location is
                // known; a TBA location always gets a "TBA" time row instead of the times.
                if ((meetingString.equals("  - ") || meetingString.equals(" 12:00 AM - 12:00 AM")) && !TBALocation)
                {
                    //do not add time
                }
                else
                {
                    if (TBALocation)
                    {
                        textView = createView("TBA", "", ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    else
                    {
                        textView = createView(meetingString, "", ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a calendar event editor filled with the class number, the
                                // description, the location and a weekly recurrence.
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra("title", stringClassNumber);
                                intent.putExtra("description", finalLongDescription);

                                intent.putExtra("eventLocation", meeting.location);

                                try {
                                    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                                    Date start = dateFormat.parse(meeting.startDateString + " " + meeting.startTime);
                                    // Both times are parsed against the meeting's start date, so
                                    // the first event falls on that day; days "Mo" and "We" give
                                    // the rule "FREQ=WEEKLY;BYDAY=MO,WE".
                                    Date end = dateFormat.parse(meeting.startDateString + " " + meeting.endTime);
                                    intent.putExtra("beginTime", start.getTime());
                                    intent.putExtra("endTime", end.getTime());
                                    StringBuilder rruleBuilder = new StringBuilder("FREQ=WEEKLY;BYDAY=");
                                    for (int i = 0; i < meeting.daysOfWeek.size(); i++)
                                    {
                                        if (i != 0) rruleBuilder.append(",");
                                        rruleBuilder.append(meeting.daysOfWeek.get(i).toUpperCase());
                                    }
                                    intent.putExtra("rrule", rruleBuilder.toString());
                                }
                                catch (ParseException e) {
                                    // When parsing fails, the editor still opens, but without
                                    // times or a recurrence.
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_calendar_icon, 0, 0, 0);
                    textView.setCompoundDrawablePadding(15);
                    detailsLayout.addView(textView);
                }
                // Per-meeting ranges appear only when the header date was hidden for differing
                // dates.
                if (differentDates)
                {
                    if (meeting.startDate != null && meeting.endDate != null)
                    {
                        String startEndDateString = format.format(meeting.startDate) + " - " + format.format(meeting.endDate);
                        if (!startEndDateString.equals("  - "))
                        {
                            TextView startView = createView(startEndDateString, "", ViewGroup.LayoutParams.WRAP_CONTENT);
                            startView.setCompoundDrawablePadding(15);
                            detailsLayout.addView(startView);
                        }
                    }
                }
                for (final Instructor currentInstructor : meeting.instructors)
                {
                    // The net ID is the hint; a tap runs a people search with spaces in the name
                    // turned into '+', e.g. "Ann Lee" becomes "Ann+Lee".
                    textView = createView(currentInstructor.instructorName, currentInstructor.instructorNetID, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_staff_icon, 0, 0, 0);
                    textView.setCompoundDrawablePadding(15);
                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            String filter;
                            filter = currentInstructor.instructorName.replace(" ", "+");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://m.campus.example/current/people/search?search=Search&filter=" + filter));

                            startActivity(mapIntent);
                        }
                    });
                    detailsLayout.addView(textView);
                }
            }

            // The availability block is a horizontal row of two vertical columns, with labels on
            // the left and numbers on the right.
            textView = createView(d.courseTypeDescription + " Availability", "", ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams)textView.getLayoutParams()).topMargin = 30;
            textView.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            detailsLayout.addView(textView);
            LinearLayout.LayoutParams rowsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout rows = new LinearLayout(context);
            rows.setLayoutParams(rowsParams);
            rows.setOrientation(LinearLayout.HORIZONTAL);
            detailsLayout.addView(rows);

            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout textViews = new LinearLayout(context);
            textViews.setLayoutParams(columnParams);
            textViews.setOrientation(LinearLayout.VERTICAL);
            rows.addView(textViews);

            columnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout values = new LinearLayout(context);
            values.setLayoutParams(columnParams);
            values.setOrientation(LinearLayout.VERTICAL);
            rows.addView(values);


            //capacity
            textViews.addView(createView(getString(R.string.class_capacity), "", ViewGroup.LayoutParams.WRAP_CONTENT));
            textView = createView(d.enrollmentCap + "", "", ViewGroup.LayoutParams.WRAP_CONTENT);

            values.addView(textView);
            // measure(0, 0) asks for the unconstrained size, so the capacity text's natural width
            // becomes the fixed width of the total and seats views, which are right-aligned within
            // it.
            textView.measure(0, 0);

            int defaultWidth = textView.getMeasuredWidth();

            //total
            textViews.addView(createView(getString(R.string.enrollment_total), "", ViewGroup.LayoutParams.WRAP_CONTENT));
            textView = createView(d.enrollmentCurrent + "", "", defaultWidth);
            textView.setGravity(Gravity.END);
            values.addView(textView);

            //available seats
            textViews.addView(createView(getString(R.string.available_seats), "", ViewGroup.LayoutParams.WRAP_CONTENT));
            // For example, a cap of 30 with 32 enrolled gives -2, which is shown as 0.
            int availableSeats = d.enrollmentCap - d.enrollmentCurrent;
            if (availableSeats < 0) availableSeats = 0;
            textView = createView(availableSeats + "", "", defaultWidth);
            textView.setGravity(Gravity.END);
            values.addView(textView);

            // One content-view event is logged for each section drawn.
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(course.termCode +" " + course.subjectCode + " " + course.catalogNumber + " Course Details")
                    .putContentType("" + course.termCode)
                    .putContentId("nil")
                    .putCustomAttribute("fcm_token", context.app.firebaseToken));

            // The block is attached to the main layout only after all its rows are filled.
            mainLayout.addView(sectionLayout);
            firstTime = false;
        }
        // The progress bar is hidden only after all sections are drawn.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Collects sections whose number contains the chosen section's number without being equal to
     * it, keeping only Laboratory and Discussion types; any other type is ignored. Example: for
     * "001", "001L" (Laboratory) and "001A" (Discussion) each fill one list, so it returns true.
     */
    private boolean getFollowup(CourseDetail item)
    {
        String section = item.section;
        // A fresh pair of lists is made on each call, so an earlier result is replaced.
        followUp = new ArrayList[2];
        followUp[CourseActivity.LAB_INDEX] = new ArrayList<>();
        followUp[CourseActivity.DISCUSSION_INDEX] = new ArrayList<>();
        for (CourseDetail detail : course.courseDetails)
        {
            if (detail.section.contains(section) && !detail.section.equals(section))
            {
                if (detail.courseTypeDescription.equals("Laboratory"))
                {
                    followUp[CourseActivity.LAB_INDEX].add(detail);
                }
                else if (detail.courseTypeDescription.equals("Discussion"))
                {
                    followUp[CourseActivity.DISCUSSION_INDEX].add(detail);
                }
            }
        }
        return (followUp[CourseActivity.LAB_INDEX].size() != 0 || followUp[CourseActivity.DISCUSSION_INDEX].size() != 0);
    }

    /**
     * Loads the course details off the main thread, keeps only the ones the course does not
     * contain yet, and writes the updated course back into the feed cache. The
     * view is redrawn on the main thread afterwards.
     */
    private class GetCourseData extends AsyncTask<Void, Void, Void>
    {
        /**
         * Builds the query from the subject, catalog number and term, reads the XML reply and
         * converts it to JSON before reading the course details.
         */
        protected Void doInBackground(Void... args)
        {
            JSONObject result = null;
            String searchString = "https://courses-api.test.campus.example/crsdetail?subject_code=" +
                (course.subjectCode) + "&catalog_nbr=" +
                (course.catalogNumber) + "&term_code=" +
                (course.termCode);

            try
            {
                String xml = DataUtils.readBody(searchString);
                JSONObject jsonSoc = XML.toJSONObject(xml);
                result = jsonSoc.getJSONObject("UA_Courses_CourseDetail_Response");

                if (result.has("ns1:Terms"))
                {
                    JSONObject terms = result.getJSONObject("ns1:Terms");
                    // When the XML has one CourseDetail element, the converted JSON holds a single
                    // object rather than an array, so both shapes are handled.
                    if (terms.get("ns1:CourseDetail") instanceof JSONArray)
                    {
                        JSONArray details = terms.getJSONArray("ns1:CourseDetail");
                        for (int i = 0; i < details.length(); i++)
                        {
                            CourseDetail detail = new CourseDetail(details.getJSONObject(i));
                            // containsDetails keeps details that are already present from being
                            // added twice.
                            if (!course.containsDetails(detail))
                            {
                                course.courseDetails.add(detail);
                            }
                        }
                    }
                    else
                    {
                        CourseDetail detail = new CourseDetail(terms.getJSONObject("ns1:CourseDetail"));
                        if (!course.containsDetails(detail))
                        {
                            course.courseDetails.add(detail);
                        }
                    }
                }
            }
            catch (IOException | JSONException e)
            {
                // On a read or parse failure the details are left as they were, but the cache
                // below is still written.
                e.printStackTrace();
            }
            if (data != null)
            {
                // Each feed entry with the same catalog number, matched without comparing the
                // subject, is replaced by this course before the cache is saved.
                for (int i = 0; i < ((ArrayList) data.content).size(); i++)
                {
                    if (((Course) ((ArrayList) data.content).get(i)).catalogNumber.equals(course.catalogNumber))
                    {
                        ((ArrayList) data.content).set(i, course);
                    }
                }

                data.writeCache();
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // A screen left before the load finished has nothing to draw on.
            if (isAdded())
            {
                updateView(rootView);
            }
        }
    }

    /**
     * Builds a text row with a 30 left margin and 10 top and bottom margins; width is WRAP_CONTENT
     * or a measured pixel width used to line up columns. Empty text is shown as the TBA string,
     * with the hint still visible in grey.
     */
    private TextView createView(String text, String hint, int width)
    {
        LinearLayout.LayoutParams params;
        TextView newTextView = new TextView(context);
        newTextView.setText(text);
        newTextView.setHint(hint);
        params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30; params.topMargin = 10; params.bottomMargin = 10;
        newTextView.setLayoutParams(params);
        if (text.equals(""))
        {
            newTextView.setText(getResources().getString(R.string.tba));
        }
        return newTextView;
    }

    private void attachCartButton(ViewGroup headerView, CourseDetail detail)
    {
        // No cart button is set up when the screen was opened from the cart.
        if (fromCart) {
            return;
        }

        CartDataContainer dataContainer = new CartDataContainer(course, detail);
        View cartButtonLayout = headerView.findViewById(R.id.modify_cart_button_container);
        CartModifyButton modifyCartButton;

        //loop through current cart and see if this course is there already
        boolean isInCart = false;
        // Membership is decided by CartDataContainer.equals against each cart entry, stopping at
        // the first match.
        for (int i = 0; i < ((ArrayList) currentCartData.content).size(); i++)
        {
            if (dataContainer.equals((CartDataContainer) ((ArrayList) currentCartData.content).get(i)))
            {
                isInCart = true;
                break;
            }
        }

        // The button starts in the in-cart state when a match was found, and in the add state
        // otherwise.
        modifyCartButton = new CartModifyButton(cartButtonLayout, detail, dataContainer);

        if (isInCart)
        {
            modifyCartButton.setInCart();
        }
        else
        {
            modifyCartButton.setAddToCart();
        }
    }

    /**
     * Codes that are passed to CartSnackbar and come back to snackbarUndoClicked as the value that
     * selects which button to show.
     */
    enum CartValueType
    {
        REMOVE_FROM_CART(999),
        IN_CART(1000);

        private final int code;

        CartValueType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }
}
