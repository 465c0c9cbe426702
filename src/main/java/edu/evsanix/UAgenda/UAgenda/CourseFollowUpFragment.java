/*
 * Builds a list of course-section cards from a serialized list of course details and a page title,
 * both passed in the fragment arguments. onAttach requires the host to implement both the
 * follow-up listener and OnSwapListener. onCreateView reads the arguments and the host intent's
 * swap flag, then addFollowupSectionsToView inflates one card per detail. Each card shows the
 * enrollment status, every meeting's location, days and times, date range and instructors, then
 * the capacity, enrollment and open-seat counts. The card's add button hands the detail back to
 * the host: to the follow-up listener normally, or to the swap listener when swap is set.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import edu.evsanix.UAgenda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CourseFollowUpFragment extends Fragment {

    /**
     * Set from the arguments in onCreateView and only read afterwards, by
     * addFollowupSectionsToView.
     */
    private ArrayList<CourseDetail> followUp;
    private CourseAllMeetingsFragment.OnFollowUpNeededListener mListener;
    private Context context;
    private OnSwapListener swapListener;
    /**
     * Read from the host intent in onCreateView and checked at click time, so it decides which
     * listener each add button calls. It stays false when the extra is absent or when reading it
     * throws.
     */
    private boolean swap;

    /**
     * Keeps the context for colour lookups and view creation. It fails at once if the host lacks
     * either callback, because the add buttons later call both without further checks.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);

        try {
            mListener = (CourseAllMeetingsFragment.OnFollowUpNeededListener) context;
            swapListener = (OnSwapListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the error names the activity that lacks an
            // interface.
            throw new ClassCastException(context.toString()
                    + " must implement correct class");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        final View root_view = inflater.inflate(R.layout.course_follow_up_fragment, parent, false);

        // Precondition: the arguments hold a serializable list of CourseDetail under followUp and
        // the title under pageTitle.
        followUp = (ArrayList<CourseDetail>) getArguments().getSerializable("followUp");
        String pageTitle = getArguments().getString("pageTitle");
        try {
            // A NullPointerException while reaching the activity's intent is logged to Crashlytics
            // and leaves swap false, so the page still opens in normal add mode.
            swap = getActivity().getIntent().getBooleanExtra("swap", false);
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            Crashlytics.log("unable to create view for CourseFollowUpFragment, NPE when initializing 'swap' activity variable");
        }

        TextView title = root_view.findViewById(R.id.followup_title);
        title.setText(pageTitle);

        LinearLayout main_layout = root_view.findViewById(R.id.main_layout);
        // Cards are appended in list order below the title.
        addFollowupSectionsToView(main_layout);

        Crashlytics.log("CourseFollowUpFragment view successfully created");
        return root_view;
    }

    /**
     * Inflates one section card per detail into parent and fills its details layout from top to
     * bottom: the status line, the rows for each meeting, the availability header, then three
     * label/value rows.
     */
    private void addFollowupSectionsToView(ViewGroup parent) {
        for (final CourseDetail courseDetail : followUp) {
            LinearLayout child_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.soc_section_layout, parent, false);

            LinearLayout meetingsAndBitsLayout = child_layout.findViewById(R.id.discussion_details_layout);
            LinearLayout mainLayout = child_layout.findViewById(R.id.discussion_layout);

            mainLayout.setVisibility(View.VISIBLE);

            TextView sectionNum = child_layout.findViewById(R.id.text_discussion_number);
            sectionNum.setText(courseDetail.courseTypeDescription + " Section " + courseDetail.section);

            TextView enrollmentStatusTextView = createView(courseDetail.enrollmentStatusDescription, "", ViewGroup.LayoutParams.WRAP_CONTENT);

            // Closed, Wait List and Open each get their own colour and icon. Any other status text
            // falls through to the requirements icon with the wait-list colour.
            switch (courseDetail.enrollmentStatusDescription) {
                case "Closed":
                    enrollmentStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.arizona_red));
                    enrollmentStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_closed, 0, 0, 0);
                    break;
                case "Wait List":
                    enrollmentStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
                    enrollmentStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_waitlist, 0, 0, 0);
                    break;
                case "Open":
                    enrollmentStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.arizona_cactus));
                    enrollmentStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_open, 0, 0, 0);
                    break;
                default:
                    Log.e("CourseActivity", "Open w/ requirements found :)");
                    enrollmentStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
                    enrollmentStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_status_requirements, 0, 0, 0);
                    break;
            }

            // Pixel gap between icon and text, the same 15 used on every icon row of the card.
            enrollmentStatusTextView.setCompoundDrawablePadding(15);
            meetingsAndBitsLayout.addView(enrollmentStatusTextView);

            // Header counter, advanced only when headers are drawn, so headers read Meeting 1,
            // Meeting 2 and so on.
            int i = 1;
            for (Meeting indivMeeting : courseDetail.meetings) {
                // Show a header for each meeting if len > 1
                if (courseDetail.meetings.size() > 1) {
                    // createView always attaches LinearLayout.LayoutParams, so the cast below is
                    // valid; it adds 30 px above each header to separate meetings.
                    TextView meetingHeader = createView("Meeting " + i++, "", ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) meetingHeader.getLayoutParams()).topMargin = 30;
                    meetingHeader.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
                    meetingHeader.setTypeface(Typeface.DEFAULT_BOLD);
                    meetingsAndBitsLayout.addView(meetingHeader);
                }

                // Create TextView for the building and location
                TextView courseLocation = createView(indivMeeting.location, indivMeeting.buildingID, ViewGroup.LayoutParams.WRAP_CONTENT);
                courseLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_location_icon, 0, 0, 0);
                courseLocation.setCompoundDrawablePadding(15);
                meetingsAndBitsLayout.addView(courseLocation);

                String meetingTimes = indivMeeting.getDaysTimesAsString();
                // A meeting with no days and empty start and end times renders as two spaces, a
                // dash and a space (only the separators getDaysTimesAsString adds), so that case
                // gets no times row.
                if (!meetingTimes.equals("  - ")) {
                    TextView meeting_times_text = createView(meetingTimes, "", ViewGroup.LayoutParams.WRAP_CONTENT);
                    meeting_times_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_calendar_icon, 0, 0, 0);
                    meeting_times_text.setCompoundDrawablePadding(15);
                    meetingsAndBitsLayout.addView(meeting_times_text);
                }
                // The date range appears only when both dates parsed; Meeting leaves them null
                // when parsing fails.
                if (indivMeeting.startDate != null && indivMeeting.endDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    String meeting_start_date = sdf.format(indivMeeting.startDate) + " - " + sdf.format(indivMeeting.endDate);
                    if (!meeting_start_date.equals("  - ")) {
                        TextView meeting_start_date_text = createView(meeting_start_date, "", ViewGroup.LayoutParams.WRAP_CONTENT);
                        meeting_start_date_text.setCompoundDrawablePadding(15);
                        meetingsAndBitsLayout.addView(meeting_start_date_text);
                    }
                }
                // One row per instructor, so a meeting with several instructors lists each of
                // them.
                for (Instructor indivInstructor : indivMeeting.instructors) {
                    TextView meeting_instructor = createView(indivInstructor.instructorName, indivInstructor.instructorNetID, ViewGroup.LayoutParams.WRAP_CONTENT);
                    meeting_instructor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.soc_staff_icon, 0, 0, 0);
                    meeting_instructor.setCompoundDrawablePadding(15);
                    meetingsAndBitsLayout.addView(meeting_instructor);
                }
            }

            // Availability block: a bold header, then three rows that each pair a 400 px label
            // with a number.
            TextView availability_header = createView(courseDetail.courseTypeDescription + " Availability", "", ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) availability_header.getLayoutParams()).topMargin = 30;
            availability_header.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
            availability_header.setTypeface(Typeface.DEFAULT_BOLD);
            meetingsAndBitsLayout.addView(availability_header);

            // Capacity data
            LinearLayout capacity_details_layout = new LinearLayout(context);
            // Each row is its own horizontal layout so the label and value sit side by side.
            capacity_details_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            capacity_details_layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView class_capacity_display = createView("Class Capacity", "", 400);
            capacity_details_layout.addView(class_capacity_display);

            TextView enrollmentCap = createView("" + courseDetail.enrollmentCap, "", ViewGroup.LayoutParams.WRAP_CONTENT);
            capacity_details_layout.addView(enrollmentCap);
            meetingsAndBitsLayout.addView(capacity_details_layout);

            // Align right
            enrollmentCap.measure(0,0);
            // measure(0, 0) passes UNSPECIFIED specs and so gives the capacity text's natural
            // width. The enrolled and open-seat values reuse that width with END gravity, so their
            // right edges line up with the capacity number: with a cap of 120 and 95 enrolled,
            // both cells share one width and 95 sits flush right under 120.
            int width = enrollmentCap.getMeasuredWidth();

            LinearLayout total_enrolled_details_layout = new LinearLayout(context);
            total_enrolled_details_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            total_enrolled_details_layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView total_enrolled_display = createView("Enrollment Total", "", 400);
            total_enrolled_details_layout.addView(total_enrolled_display);

            TextView enrollmentCurr = createView("" + courseDetail.enrollmentCurrent, "", width);
            enrollmentCurr.setGravity(Gravity.END);
            total_enrolled_details_layout.addView(enrollmentCurr);
            meetingsAndBitsLayout.addView(total_enrolled_details_layout);

            LinearLayout open_space_details_layout = new LinearLayout(context);
            open_space_details_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            open_space_details_layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView open_space_display = createView("Available Seats", "", 400);
            open_space_details_layout.addView(open_space_display);

            // Open seats are cap minus enrolled, clamped at zero: a cap of 30 with 32 enrolled
            // gives -2, which is shown as 0.
            int openSpacesDisplay = courseDetail.enrollmentCap - courseDetail.enrollmentCurrent;
            if (openSpacesDisplay < 0) {
                openSpacesDisplay = 0;
            }

            TextView open_spaces = createView("" + openSpacesDisplay, "", width);
            open_spaces.setGravity(Gravity.END);
            open_space_details_layout.addView(open_spaces);
            meetingsAndBitsLayout.addView(open_space_details_layout);

            ImageButton add_lecture = child_layout.findViewById(R.id.add_button);
            add_lecture.setVisibility(View.VISIBLE);

            // courseDetail is final, so each listener captures its own card's detail; swap is read
            // when the button is clicked. In normal mode the detail goes to the follow-up listener
            // inside a CartDataContainer whose first argument is null. In swap mode it is passed
            // straight to onSwapDone.
            add_lecture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!swap) {
                        mListener.onFollowUpNeeded(null, new CartDataContainer(null, courseDetail));
                    } else {
                        swapListener.onSwapDone(courseDetail);
                    }
                }
            });

            parent.addView(child_layout);
        }
    }

    /**
     * Creates a TextView with the given text and hint, inside LinearLayout.LayoutParams of the
     * given width and wrap-content height, with a 30 px left margin and 10 px top and bottom
     * margins. Width is either a pixel count such as 400 or a LayoutParams constant such as
     * WRAP_CONTENT. Empty text makes the view GONE, so rows for blank fields, such as an empty
     * location, take no space.
     */
    private TextView createView(String text, String hint, int width) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setHint(hint);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 30;
        params.topMargin = 10;
        params.bottomMargin = 10;
        textView.setLayoutParams(params);

        if (text.equals("")) {
            textView.setVisibility(View.GONE);
        }

        return textView;
    }

    /**
     * Implemented by the host activity; it receives the chosen detail when the fragment runs in
     * swap mode.
     */
    interface OnSwapListener {
        void onSwapDone(CourseDetail changedDetail);
    }
}
