/*
 * Shows the cart as a RecyclerView with one card per main section (an entry whose getMainSection()
 * is null), and draws that entry's selected follow-up sections inside the same card. allCartData
 * is the full list handed in. displayListData is a filtered copy sorted by subject code, and every
 * adapter position indexes it. Binding fills each card by adding info rows to the holder's two
 * containers. Tapping or long-pressing a card opens an options dialog that can open CourseActivity
 * to view or swap sections, or remove the entry. Removal goes through onItemDismissed, which hands
 * the entry to a CartSnackbar. The snackbar edits the shared allCartData list and the cache, and
 * on undo calls snackbarUndoClicked, which rebuilds the display list.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder>
    implements SnackbarUndoCallback {
	/**
	 * Codes for getInfoView's infoType switch, which picks the icon and margin of a row.
	 */
	private static final int UNITS = 0;
	private static final int DATE = 1;
	private static final int TIME = 2;
	private static final int LOCATION = 3;
	private static final int STAFF = 4;

	private final Context context;

	/**
	 * The same list object is given to each CartSnackbar through setAllCartData, so removals the
	 * snackbar makes are seen here without copying.
	 */
	private ArrayList<CartDataContainer> allCartData;
	/**
	 * Rebuilt from allCartData by getDataToDisplay and then re-sorted, both in the constructor and
	 * on undo.
	 */
	private ArrayList<CartDataContainer> displayListData;

	/**
	 * The last options dialog shown; the remove and cancel handlers dismiss it.
	 */
	private AlertDialog currentAlert;

	/**
	 * Each position gets its own view type. A holder can still come back for another item once
	 * rows are removed or restored, which onBindViewHolder checks.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Matches by reference (==), not equals, so only the exact object bound to a row is found; it
	 * returns -1 when the loop runs past the last row without a match.
	 */
	private int getIndexOfItem(CartDataContainer item) {
		int tempPosition;
		for (tempPosition = 0; tempPosition < getItemCount(); tempPosition++) {
			if (item == displayListData.get(tempPosition)) {
				break;
			}
		}
		return (tempPosition == getItemCount()) ? -1 : tempPosition;
	}

	/**
	 * newData is cast to an ArrayList without a check, so an object of another type fails here
	 * with a ClassCastException.
	 */
	public CartListAdapter(Object newData, Context context) {
		allCartData = (ArrayList<CartDataContainer>) newData;
		displayListData = getDataToDisplay(allCartData);
		sortDisplayListAlpha();
		this.context = context;

	}

	/**
	 * viewType is ignored: every position inflates the same cart_list_item layout, and the rows
	 * are built later in onBindViewHolder.
	 */
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent,
		    false);
		return new ViewHolder(item);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Views are added to the containers rather than replaced. Binding the same holder twice
		// would duplicate every info row, so a holder already set for this item is left as it is,
		// and one set for another item is emptied first.
		CartDataContainer currentItem = displayListData.get(position);
		if (holder.isSet()) {
			if (holder.currentItem == currentItem) { return; }
			holder.cardContainer.removeAllViews();
			holder.followUpContainer.removeAllViews();
			holder.followUpContainer.setVisibility(View.GONE);
		}
		holder.currentItem = currentItem;
		// Follow-up sections are shown inside their main section's card
		if (currentItem.getMainSection() != null) { return; }
		String units;
		String date = null;

		Course rootCourse = currentItem.course;
		CourseDetail rootDetail = currentItem.detail;
		// For example, subject "CSC", catalog "110", type "Lecture" and section "001" give "CSC
		// 110 Lecture - 001".
		String courseNumber = rootCourse.subjectCode + " " + rootCourse.catalogNumber + " "
		                      + rootDetail.courseTypeDescription + " - " + rootDetail.section;
		holder.courseNumber.setText(courseNumber);

		setHeaderStyle(holder.courseTitle);
		holder.courseTitle.setText(rootDetail.title);

		// The main section's date and units become the comparison values for each follow-up, so
		// follow-ups repeat only what differs.
		date = rootDetail.getDateAsString();
		units = rootDetail.units;

		addNeededViews(holder, rootDetail, null, null); // just add the main content without comparisons

		// Now add the rest of the content with comparisons
		for (CourseDetail detail : currentItem.getSelectedFollowUp()) {
			addNeededViews(holder, detail, units, date);
		}

		// Marked only after every row is added, so the checks at the top of this method see a
		// fully built card.
		holder.set();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever a row before it is removed or
		// inserted.
		return position;
	}

	@Override
	public int getItemCount() {
		// A null display list counts as zero rows.
		return (displayListData == null) ? 0 : displayListData.size();
	}

	/**
	 * The list passed in replaces the adapter's data and is sorted as the constructor sorts it. Only
	 * one insert is announced at undoPos, and it matches the display position only when a single
	 * main section came back.
	 */
	@Override
	public void snackbarUndoClicked(ArrayList<CartDataContainer> data, int undoPos) {
		allCartData = data;
		displayListData = getDataToDisplay(allCartData);
		sortDisplayListAlpha();
		notifyItemInserted(undoPos);
		((CartActivity) context).checkCartEmpty();
	}

	/**
	 * Orders by subject code only, using case-sensitive String.compareTo. Collections.sort is
	 * stable, so entries with the same code keep their order from allCartData.
	 */
	private void sortDisplayListAlpha() {
		Collections.sort(displayListData, new Comparator<CartDataContainer>() {
			@Override
			public int compare(CartDataContainer c1, CartDataContainer c2) {
				String deptCodeOne = c1.course.subjectCode;
				String deptCodeTwo = c2.course.subjectCode;
				return deptCodeOne.compareTo(deptCodeTwo);
			}
		});
	}

	/**
	 * View info, remove and cancel are always offered. A swap option is added only when the
	 * entry's follow-up list at that index is non-null and non-empty.
	 */
	private void showOnClickedPopup(final CartDataContainer clicked) {
		LinearLayout dialogLayout = (LinearLayout) View.inflate(context, R.layout.cart_options_menu,
		    null);
		String courseName = clicked.course.subjectCode + " " + clicked.course.catalogNumber;
		TextView dialogTitle = dialogLayout.findViewById(R.id.dialog_title);
		dialogTitle.setText(courseName);

		final ArrayList<String> dialogContent = new ArrayList<>();

		dialogContent.add(context.getResources().getString(R.string.view_info));

		ArrayList<CourseDetail>[] data = clicked.getAllFollowUp();
		if (data != null) {
			if (data[CourseActivity.LAB_INDEX] != null && data[CourseActivity.LAB_INDEX].size() > 0) {
				dialogContent.add(context.getResources().getString(R.string.swap_lab));
			}
			if (data[CourseActivity.DISCUSSION_INDEX] != null
			    && data[CourseActivity.DISCUSSION_INDEX].size() > 0) {
				dialogContent.add(context.getResources().getString(R.string.swap_dis));
			}
		}

		dialogContent.add(context.getResources().getString(R.string.remove_from_cart));
		dialogContent.add(context.getResources().getString(R.string.cancel));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		for (String content : dialogContent) {
			// The divider is hidden only under the last option. With four options, the first three
			// show one.
			boolean show = dialogContent.indexOf(content) != dialogContent.size() - 1;
			View item = getOptionView(content, clicked, show);
			dialogLayout.addView(item);
		}
		builder.setView(dialogLayout);

		currentAlert = builder.create();
		currentAlert.show();
	}

	/**
	 * The click handler decides the action by comparing the option's label with the resource
	 * strings, so two options with equal text would do the same thing.
	 */
	private View getOptionView(final String title, final CartDataContainer clicked,
	    boolean showDivider) {
		final View view = View.inflate(context, R.layout.cart_options_menu_item, null);
		TextView optionText = view.findViewById(R.id.option_text);
		optionText.setText(title);
		view.findViewById(R.id.item_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
		final String viewInfo = context.getResources().getString(R.string.view_info);
		final String swapLab = context.getResources().getString(R.string.swap_lab);
		final String swapDis = context.getResources().getString(R.string.swap_dis);
		final String removeFromCart = context.getResources().getString(R.string.remove_from_cart);
		final String cancel = context.getResources().getString(R.string.cancel);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title.equals(viewInfo)) {
					// Pass only the selected sections of the course
					Course courseToPass = new Course(clicked.course);
					ArrayList<CourseDetail> details = new ArrayList<>();
					details.add(clicked.detail);
					details.addAll(clicked.getSelectedFollowUp());
					courseToPass.courseDetails = details;
					Intent intent = new Intent(context, CourseActivity.class);
					intent.putExtra("course", courseToPass);
					intent.putExtra("title", title);
					intent.putExtra("fromCart", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (title.equals(swapLab)) {
					Intent intent = new Intent(context, CourseActivity.class);
					intent.putExtra("swap", true);
					intent.putExtra("title", swapLab);
					intent.putExtra("dataToModify", clicked);
					// This value is the same text that addNeededViews compares with
					// courseTypeDescription to treat a section as a follow-up.
					intent.putExtra("typeOfSwap", "Laboratory");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (title.equals(swapDis)) {
					Intent intent = new Intent(context, CourseActivity.class);
					intent.putExtra("swap", true);
					intent.putExtra("title", swapDis);
					intent.putExtra("dataToModify", clicked);
					intent.putExtra("typeOfSwap", "Discussion");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (title.equals(removeFromCart)) {
					// The entry is looked up by reference in the current display list; if it is
					// not there, nothing is removed, but the empty check and dismissal still run.
					int position = getIndexOfItem(clicked);
					if (position != -1) {
						onItemDismissed(position);
					}
					((CartActivity) context).checkCartEmpty();
					if (currentAlert != null) {
						currentAlert.dismiss();
					}
				} else if (title.equals(cancel)) {
					if (currentAlert != null) {
						currentAlert.dismiss();
					}
				}
			}
		});
		return view;
	}

	/**
	 * Keeps only entries that have no main section, in source order; follow-up entries stay in
	 * allCartData but get no row of their own.
	 */
	private ArrayList<CartDataContainer> getDataToDisplay(ArrayList<CartDataContainer> source) {
		ArrayList<CartDataContainer> data = new ArrayList<>();
		for (CartDataContainer element : source) {
			if (element.getMainSection() == null) {
				data.add(element);
			}
		}
		return data;
	}

	/**
	 * Call with null comparison values for the main section, and with the main section's units and
	 * date for each follow-up. Lab and discussion sections go into the follow-up container under
	 * their own header. Any other section goes into the card container with its units and its
	 * date, when there is one. sameDate set true stops each meeting from adding its own date row.
	 */
	private void addNeededViews(ViewHolder holder, CourseDetail detail, String comparisonUnits,
	    String comparisonDate) {
		ViewGroup cardContainer;
		String date;
		boolean sameDate = false;
		date = detail.getDateAsString();
		if (detail.courseTypeDescription.equals("Laboratory")
		    || detail.courseTypeDescription.equals("Discussion")) {
			// this is a sub section
			cardContainer = holder.followUpContainer;
			holder.followUpContainer.setVisibility(View.VISIBLE);
			// add header for sub section
			TextView header = new TextView(context);
			header.setText(detail.courseTypeDescription + " - " + detail.section);
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup
			    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			header.setLayoutParams(headerParams);
			// headerParams is the same object the header now holds, so these margins take effect;
			// the cast below sets topMargin again, leaving it at 30.
			headerParams.leftMargin = 30;
			headerParams.topMargin = 10;
			headerParams.bottomMargin = 10;
			((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin = 30;
			setHeaderStyle(header);
			holder.followUpContainer.addView(header);

			// The units row appears only when the units differ from the main section's. For
			// example, main "4" and lab "0" shows "0 Units", while a lab with "4" shows no row.
			if (!detail.units.equals(comparisonUnits)) {
				holder.followUpContainer.addView(getInfoView(detail.units + " Units", UNITS));
			}

			if (date != null && date.equals(comparisonDate)) {
				sameDate = true;
			}
		} else {
			cardContainer = holder.cardContainer;
			holder.cardContainer.addView(getInfoView(detail.units + " Units", UNITS));
			if (date != null) {
				holder.cardContainer.addView(getInfoView(date, DATE));
				sameDate = true;
			}
		}

		// "Meeting n" headers are added only when there is more than one meeting, numbered from 1
		// through i + 1.
		for (int i = 0; i < detail.meetings.size(); i++) {
			Meeting meeting = detail.meetings.get(i);
			if (detail.meetings.size() > 1) {
				TextView header = new TextView(context);
				header.setText(context.getResources().getString(R.string.meeting_number, i + 1));
				LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup
				    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				header.setLayoutParams(headerParams);
				headerParams.leftMargin = 30;
				headerParams.topMargin = 10;
				headerParams.bottomMargin = 10;
				((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin = 30;
				header.setTextColor(ContextCompat.getColor(context, R.color.arizona_river));
				header.setTypeface(Typeface.DEFAULT_BOLD);
				cardContainer.addView(header);
			}
			// date is reused here. When the section date was not shown or did not match, each
			// meeting may add its own date row.
			if (!sameDate) {
				date = meeting.getDateAsString();
				if (date != null) {
					cardContainer.addView(getInfoView(date, DATE));
				}
			}

			// No time row for meetings whose location is "Online", nor when the days-and-times
			// text equals the exact string tested below.
			if (!meeting.location.equals("Online")) {
				String time = meeting.getDaysTimesAsString();
				if (!time.equals("  - ")) {
					cardContainer.addView(getInfoView(time, TIME));
				}
			}

			if (!meeting.location.equals("")) {
				cardContainer.addView(getInfoView(meeting.location, LOCATION));
			}

			// One staff row per instructor, in list order.
			for (Instructor instructor : meeting.instructors) {
				cardContainer.addView(getInfoView(instructor.instructorName, STAFF));
			}
		}
	}

	/**
	 * UNITS and DATE rows get no icon and a 10dp left margin converted to pixels; at a display
	 * density of 2.0 that is 20px. An infoType outside these cases keeps the layout's default
	 * icon.
	 */
	private View getInfoView(String text, int infoType) {
		View info = View.inflate(context, R.layout.cart_list_info_element, null);
		ImageView infoIcon = info.findViewById(R.id.info_icon);
		TextView infoText = info.findViewById(R.id.info_text);
		infoText.setText(text);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
		    .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int leftMarginDp = 10;
		int leftMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMarginDp,
		    context.getResources().getDisplayMetrics());
		lp.setMargins(leftMarginPx, 0, 0, 0);
		switch (infoType) {
		case UNITS:
			infoIcon.setImageResource(0);
			infoText.setLayoutParams(lp);
			break;
		case TIME:
			infoIcon.setImageResource(R.drawable.soc_calendar_icon);
			break;
		case LOCATION:
			infoIcon.setImageResource(R.drawable.soc_location_icon);
			break;
		case STAFF:
			infoIcon.setImageResource(R.drawable.soc_staff_icon);
			break;
		case DATE:
			infoIcon.setImageResource(0);
			infoText.setLayoutParams(lp);
			break;
		}
		return info;
	}

	/**
	 * The snackbar removes the item from allCartData and saves the cache. Here the row leaves
	 * displayListData and the removal is announced; undo rebuilds the list.
	 */
	public void onItemDismissed(int position) {
		// The snackbar must get the entry before it leaves displayListData, and the display
		// position is passed on as the index that undo reports later.
		CartSnackbar cartSnackbar = new CartSnackbar(context);
		cartSnackbar.setAllCartData(allCartData);
		cartSnackbar.setAttachTo(((CartActivity) context).findViewById(R.id.cart_base_layout));
		cartSnackbar.setUndoCallback(this);
		cartSnackbar.itemRemoved(displayListData.get(position), position);
		displayListData.remove(position);
		notifyItemRemoved(position);
	}

	private void setHeaderStyle(TextView view) {
		// The setTextAppearance(Context, int) overload is used below API 23, where the
		// single-argument form is not available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// older version
			view.setTextAppearance(context, R.style.headingSmall);
		} else {
			// newer
			view.setTextAppearance(R.style.headingSmall);
		}
	}

	/**
	 * set marks a holder whose containers are already filled, for currentItem.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Holds the main section's rows; followUpContainer holds the follow-up rows and is hidden
		 * until a follow-up header is added.
		 */
		private final ViewGroup cardContainer;
		private final TextView courseNumber;
		private final TextView courseTitle;
		private final ViewGroup followUpContainer;
		private boolean set = false;
		/**
		 * The click listeners read this field when the click happens, so they act on whatever item
		 * was last bound to the holder.
		 */
		CartDataContainer currentItem;

		ViewHolder(View itemView) {
			super(itemView);
			cardContainer = itemView.findViewById(R.id.card_info_container);
			courseNumber = itemView.findViewById(R.id.course_number);
			courseTitle = itemView.findViewById(R.id.course_title);
			followUpContainer = itemView.findViewById(R.id.sub_section_info_container);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOnClickedPopup(currentItem);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showOnClickedPopup(currentItem);
					return true;
				}
			});
		}

		boolean isSet() {
			return set;
		}

		void set() {
			set = true;
		}
	}

}
