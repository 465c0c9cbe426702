package edu.evsanix.UAgenda.UAgenda;

import android.util.Log;

import edu.evsanix.UAgenda.AppData;

import java.util.ArrayList;

class CartWeeklyData extends AppData {

	/**
	 * Populates a CartWeeklyDataContainer array based on a given ArrayList of CartDataContainers
	 */
	void setupEachDay(ArrayList<CartDataContainer> arrayList) {
		//one DataContainer for each day of the week
		CartWeeklyDataContainer[] dataArray = new CartWeeklyDataContainer[7];
		// Index 0 is Sunday, matching the day codes in the switch below and AppConstants' day-name
		// arrays as the fragment uses them.
		for (int dayCounter = 0; dayCounter < 7; dayCounter++) {
			dataArray[dayCounter] = new CartWeeklyDataContainer();
		}

		// A course meeting on several days is added to each of those days, so one container can
		// appear in up to seven day lists.
		for (CartDataContainer cont : arrayList) {//for all classes
			for (Meeting meeting : cont.detail.meetings) {//for every meeting time
				for (String day : meeting.daysOfWeek) {//for every day a meeting occurs
					int position = -1;
					switch (day) {
						case "Su":
							position = 0;
							break;
						case "Mo":
							position = 1;
							break;
						case "Tu":
							position = 2;
							break;
						case "We":
							position = 3;
							break;
						case "Th":
							position = 4;
							break;
						case "Fr":
							position = 5;
							break;
						case "Sa":
							position = 6;
							break;
						// An unknown day code is logged and skipped, leaving position at -1 so
						// nothing is added.
						default:
							Log.e("weekly_data", "Cannot add course to day of the week \"" + day + "\"");
							break;
					}
					if (position != -1)
						dataArray[position].addCourse(cont);
				}
			}
		}

		// Start and end times are computed only after every course is added, because they scan the
		// whole course list of each day.
		for (int dayCounter = 0; dayCounter < 7; dayCounter++) {
			dataArray[dayCounter].setStartEndTimes();
		}

		// content is always a 7-element array after this, even when no course matched any day.
		this.content = dataArray;
	}

	CartWeeklyData() {
		super(CartActivity.CART_CACHE_SCHEDULE_ID);
	}
}
