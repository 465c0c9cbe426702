package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The base class for both the daily and weekly cart data builders.
 * Groups the cart items whose meetings overlap on a given day and builds
 * the layout and the options menu for each item.
 **/
public class CartBaseItemCreator implements SnackbarUndoCallback {
    /**
     * Only these items are searched for overlaps; alreadyDisplayed holds the items placed in some
     * group already, so each item shows up only once in the day.
     */
    private final ArrayList<CartDataContainer> coursesForDay;
    private final ArrayList<CartDataContainer> alreadyDisplayed;
    final Context context;

    /**
     * collisions (intersections): A collection of all the courses that intersect with the base meeting.
     */
    ArrayList<CartDataContainer> intersections;
    /**
     * A collection of all the meetings associated with the above intersected courses.
     */
    ArrayList<Meeting> intersectedMeetings;

    /**
     * A collection of ALL the items in the user's cart.
     */
    private ArrayList<CartDataContainer> allCartData;
    /**
     * A AlertDialog reference, used to show options for scheduled items i.e. swap section options
     */
    private AlertDialog currentAlert;
    /**
     * startHour is the top hour of the day's column; every offset is measured from it.
     */
    final String day;
    final int startHour;

    /**
     * @param courseDataSource the cart items that meet on the given day
     */
    CartBaseItemCreator(Context context, ArrayList<CartDataContainer> allCartData, ArrayList<CartDataContainer> courseDataSource, String day, int startingHour) {
        this.context = context;
        this.coursesForDay = courseDataSource;
        this.allCartData = allCartData;
        this.alreadyDisplayed = new ArrayList<>();
        this.day = day;
        this.startHour = startingHour;
    }

    /**
     * @return always null becuase the parent class doesn't perform any actual work
     */
    public LinearLayout getRow(CartDataContainer ignored) {
        Log.e("CartBaseItemCreator", "Error, getRow() has not been called in subclass.");
        return null;
    }

    /**
     * Gets the vertical offset for a given time, in minutes from the top hour.
     *
     * @param topTime   the top time, normally the time the first meeting starts for the course that starts the earliest that day
     * @param startTime the time, naturally the time the class will start. e.g. 1pm
     * @return the top to apply to the linear layout and margin between this class and the previous class
     */
    int getTopOffset(int topTime, Date startTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);

        int topOffset = cal.get(Calendar.HOUR_OF_DAY) - topTime;
        int topOffsetMinutes = (topOffset * 60) + cal.get(Calendar.MINUTE);

        return topOffsetMinutes;
    }

    /**
     * Tests whether the given course is already inside the alreadyDisplayed collection.
     *
     * @param container the container to query.
     * @return whether the container is inside the collection.
     */
    boolean hasAlreadyBeenDisplayed(CartDataContainer container) {
        // Uses the list's contains, which calls equals(Object); CartDataContainer only overloads
        // equals(CartDataContainer), so in this check items match by identity.
        return alreadyDisplayed.contains(container);
    }

    /**
     * Recursively collects every course of the day whose meeting overlaps the cursor meeting.
     * <p/>
     * Modifies the global intersection array with new intersections and modifies alreadyDisplayed with the new intersections.
     *
     * @param cursor the cursor meeting, the base meeting or the one found by the recursive call.
     * @param day    the day
     */
    void setIntersections(Meeting cursor, String day) {
        // The groups build up transitively: if A overlaps B and B overlaps C, all three are
        // grouped even when A and C do not overlap.
        for (CartDataContainer container : this.coursesForDay) {
            for (Meeting m : container.detail.meetings) {
                /*
                    Skip courses that are already grouped or displayed,
                    and don't compare the cursor meeting with itself
                */
                if (intersections.contains(container) || alreadyDisplayed.contains(container) || cursor.equals(m)) {
                    continue;
                }

                for (String dayOfWeek : m.daysOfWeek) {
                    /*  Constrains comparisons only to meetings occurring on the same day.
                     */
                    if (dayOfWeek.equals(day) && cursor.isOverlapping(m)) {
                        // intersections and intersectedMeetings grow together, so index i of one
                        // matches index i of the other.
                        intersections.add(container);
                        alreadyDisplayed.add(container);
                        intersectedMeetings.add(m); //used for offset creation
                        // More than one day of the meeting can match, and the loop keeps running
                        // after the recursion, but the check at the top of the meeting loop stops
                        // a container from being added twice.
                        setIntersections(m, day); //recursively search the entire course data set for all intersections.
                    }
                }
            }
        }
    }

    /**
     * Creates each item that will programmatically inflated into the day of the week. Also sets the width, text, and click listener.
     *
     * @param currentToAdd        the course data to set the text of
     * @param already_intersection are we setting the layout as part of a intersection? In other words, are we an intersection or not?
     * @param offsetDp            the location on screen this should be positioned. Will create margin based on offset from topTime argument.
     * @param heightMinutes       how many minutes the meeting will be scheduled for
     * @return the relative layout to add to the day layout.
     */
    LinearLayout getCourseLayout(CartDataContainer currentToAdd, boolean already_intersection, int offsetDp, int heightMinutes) {
        String text = currentToAdd.course.subjectCode + " " + currentToAdd.course.catalogNumber;
        Drawable bg = !already_intersection ? ContextCompat.getDrawable(context, R.drawable.cart_weekly_item_cactus) : ContextCompat.getDrawable(context, R.drawable.cart_weekly_item_red);

        LinearLayout itemLayout = (LinearLayout) View.inflate(context, R.layout.cart_weekly_course, null);

        // Positions are in minutes, converted to dp, so one minute of class time takes one dp; the
        // height below works the same way.
        final int offsetInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDp, context.getResources().getDisplayMetrics());
        itemLayout.setBackground(bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightMinutes, context.getResources().getDisplayMetrics()));
        layoutParams.weight = 1;
        // The side margins of 8 are raw pixels, not dp.
        layoutParams.setMargins(8, offsetInDp, 8, 0);
        itemLayout.setLayoutParams(layoutParams);
        TextView title = itemLayout.findViewById(R.id.course_title);
        title.setText(text);

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnClickPopup(currentToAdd);
            }
        });
        return itemLayout;
    }

    /**
    * Shows a modal popup of different options related to the respective schedule item,
    * the options shown are determined by what type of course was selected
     *
     * @param itemToModify the cart item that has been clicked
    */
    private void showOnClickPopup(final CartDataContainer itemToModify) {
        ArrayList<String> menuItems = new ArrayList<>();

        LinearLayout selectOptionView = (LinearLayout) View.inflate(context, R.layout.cart_options_menu, null);
        String dialogTitleText = itemToModify.course.subjectCode + " " + itemToModify.course.catalogNumber + " " + itemToModify.detail.courseTypeDescription;
        TextView dialogTitle = selectOptionView.findViewById(R.id.dialog_title);

        dialogTitle.setText(dialogTitleText);

        menuItems.add(context.getResources().getString(R.string.view_info));
        // Only discussions get a swap option; the swap-lab branch in getOptionView is never
        // reached from this menu.
        if(itemToModify.detail.courseTypeDescription.equals("Discussion")) {
            menuItems.add(context.getResources().getString(R.string.swap_dis));
        }
        menuItems.add(context.getResources().getString(R.string.remove_from_cart));
        menuItems.add(context.getResources().getString(R.string.cancel));

        AlertDialog.Builder clickMenuBuilder = new AlertDialog.Builder(context);

        for(String s : menuItems) {
            // indexOf finds the first equal string, so if a label appeared twice only the final
            // entry would lose its divider.
            boolean isLast = menuItems.indexOf(s) == menuItems.size() - 1;
            View option = getOptionView(s, itemToModify, !isLast);
            selectOptionView.addView(option);
        }

        clickMenuBuilder.setView(selectOptionView);
        currentAlert = clickMenuBuilder.create();
        currentAlert.show();
    }

    /**
    * Generates a view for each option in the context menu
     *
     * @param optionTitle the title of the option as well as the option ID
     * @param clicked the selected schedule item
     * @param showDivider whether the divider should be shown
    */
    private View getOptionView(final String optionTitle, final CartDataContainer clicked, boolean showDivider) {
        View v = View.inflate(context, R.layout.cart_options_menu_item, null);
        TextView optionText = v.findViewById(R.id.option_text);
        View optionDivider = v.findViewById(R.id.item_divider);

        optionText.setText(optionTitle);
        optionDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        /* Save options strings to avoid having to call getString() on each option when onClick is triggered */
        final String viewInfo = context.getResources().getString(R.string.view_info);
        final String swapLab = context.getResources().getString(R.string.swap_lab);
        final String swapDis = context.getResources().getString(R.string.swap_dis);
        final String removeFromCart = context.getResources().getString(R.string.remove_from_cart);
        final String cancel = context.getResources().getString(R.string.cancel);

        /* Handle onClick listener for each row which are the schedule item menu options */
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(optionTitle.equals(viewInfo)) {
                    // Labs and discussions open their parent section; a follow-up with no parent
                    // opens nothing.
                    CartDataContainer toOpen = (clicked.detail.courseTypeDescription.equals("Laboratory") || clicked.detail.courseTypeDescription.equals("Discussion")) ? clicked.getMainSection() : clicked;
                    if(toOpen == null) {
                        return;
                    }

                    // The copy shows only the chosen section and its selected follow-ups instead
                    // of every section of the course.
                    Course withJustTheSelected = new Course(toOpen.course);
                    ArrayList<CourseDetail> meetings = new ArrayList<>();
                    meetings.add(toOpen.detail);
                    meetings.addAll(toOpen.getSelectedFollowUp());
                    withJustTheSelected.courseDetails = meetings;

                    Intent courseInfoIntent = new Intent(context, CourseActivity.class);
                    courseInfoIntent.putExtra("course", withJustTheSelected);
                    courseInfoIntent.putExtra("title", optionTitle);
                    courseInfoIntent.putExtra("fromCart", true);
                    // The context is not always an activity, so a new-task flag is added to start
                    // one from it.
                    courseInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(courseInfoIntent);
                } else if(optionTitle.equals(swapLab)) {
                    Intent swapLabIntent = new Intent(context, CourseActivity.class);
                    swapLabIntent.putExtra("swap", true);
                    swapLabIntent.putExtra("dataToModify", clicked.getMainSection());
                    swapLabIntent.putExtra("typeOfSwap", "Laboratory");
                    swapLabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(swapLabIntent);
                } else if(optionTitle.equals(swapDis)) {
                    Intent swapDisIntent = new Intent(context, CourseActivity.class);
                    swapDisIntent.putExtra("swap", true);
                    swapDisIntent.putExtra("dataToModify", clicked.getMainSection());
                    swapDisIntent.putExtra("typeOfSwap", "Discussion");
                    swapDisIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(swapDisIntent);
                } else if(optionTitle.equals(removeFromCart)) {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
                    confirmDialog.setCancelable(true);
                    confirmDialog.setTitle(context.getString(R.string.remove_from_cart));
                    confirmDialog.setMessage(context.getString(R.string.remove_dialog));

                    confirmDialog.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing a follow-up removes its parent section, which takes the
                            // whole selection out of the cart.
                            CartDataContainer removal = !clicked.hasNoParent() ? clicked.getMainSection() : clicked;
                            onItemDismissed(removal);
                            if(currentAlert != null) {
                                currentAlert.dismiss();
                            }

                            /* Checks to ensure whether the cart is emptied after triggered the removal action */
                            ((CartActivity) context).checkCartEmpty();
                        }
                    });

                    confirmDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = confirmDialog.create();
                    alertDialog.show();
                } else if(optionTitle.equals(cancel)) {
                    if(currentAlert != null) {
                        currentAlert.dismiss();
                    }
                }
            }
        });
        return v;
    }

    /**
    * Handles the undo operation e.g. opens a snackbar allowing for the user to undo
     *
     * @param toBeRemoved the schedule item triggered for removal
    */
    private void onItemDismissed(CartDataContainer toBeRemoved) {
        CartSnackbar snack = new CartSnackbar(context);
        snack.setAllCartData(allCartData);
        snack.setAttachTo(((CartActivity)context).findViewById(R.id.cart_base_layout));
        snack.setUndoCallback(this);
        // The -1 position means the item does not come from a list row.
        snack.itemRemoved(toBeRemoved, -1);
    }

    @Override
    public void snackbarUndoClicked(ArrayList<CartDataContainer> allCartData, int listPosition) {
        // Takes the cart list restored by the undo, so later removals work on the current data.
        this.allCartData = allCartData;

        /* Checks if to ensure whether cart was emptied after handling the undo */
        ((CartActivity)context).checkCartEmpty();
    }
}
