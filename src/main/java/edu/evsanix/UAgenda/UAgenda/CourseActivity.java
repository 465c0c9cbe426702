package edu.evsanix.UAgenda.UAgenda;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Screen for one course's details; also walks the user through picking a lab and then a
 * discussion, and in swap mode replaces one picked lab or discussion of a cart entry.
 */
public class CourseActivity extends BaseActivity
		implements CourseAllMeetingsFragment.OnFollowUpNeededListener,
				   CourseFollowUpFragment.OnSwapListener {
	
	@NonNull private static final String TAG = "CourseActivity";
	@NonNull private static final String MAIN_FRAGMENT_TAG = "main_course_fragment";
	/**
	 * Index into the follow-up array pair: slot 0 holds labs, slot 1 holds discussions.
	 */
	public static final int LAB_INDEX = 0;
	public static final int DISCUSSION_INDEX = 1;
	
	/**
	 * Compared against CourseDetail.courseTypeDescription, so these must match the type text in
	 * the course feed exactly.
	 */
	@NonNull public static final String LAB = "Laboratory";
	@NonNull public static final String DISCUSSION = "Discussion";

	@NonNull private ArrayList<CartDataContainer> selectedCourses;
	@NonNull private CartCacheHelper cartCacheHelper;
	@NonNull private FragmentManager fragmentManager;
	@NonNull private CartDataContainer currentCartData;
	@NonNull private String typeOfSwap;
	/**
	 * Two lists, labs at LAB_INDEX and discussions at DISCUSSION_INDEX; null until a follow-up
	 * begins.
	 */
	@Nullable private ArrayList<CourseDetail>[] currentFollowUp;
	@Nullable private CourseAllMeetingsFragment allMeetingsFragment;

	private boolean firstLoad;

	private boolean inFollowup;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.soc_class_details);
		super.onCreateDrawer();

		setHeroImage();
		setupScrollingColorChange(false);

		// Lets the first onResume skip the re-draw, since onCreate has just added the fragment.
		firstLoad = true;
		inFollowup = false;
		fragmentManager = getSupportFragmentManager();

		setTitleText(getIntent().getStringExtra("title"), app.currentTermName + "");

		// Swap mode returns early, so cartCacheHelper and allMeetingsFragment stay unset here;
		// onSwapDone and addSwappedToCart create the helper when they need it.
		if (getIntent().getBooleanExtra("swap", false)) {
			startSwap();
			return;
		}
		cartCacheHelper = new CartCacheHelper(app);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A recreated screen gets its fragment back from the fragment manager.
		allMeetingsFragment = (CourseAllMeetingsFragment) fragmentManager.findFragmentByTag(MAIN_FRAGMENT_TAG);
		if (allMeetingsFragment == null) {
			allMeetingsFragment = new CourseAllMeetingsFragment();
		}
		// add the fragment if it isn't already added
		if (!allMeetingsFragment.isAdded()) {
			transaction.add(R.id.class_details_base_linear_layout, allMeetingsFragment, MAIN_FRAGMENT_TAG);
			// Commit the transaction
			transaction.commit();
		}

		// The cart button is left off when this screen was opened from the cart.
		if (!getIntent().getBooleanExtra("fromCart", false)) {
			CartFabBuilder cartFab = new CartFabBuilder(this);

			CoordinatorLayout container = findViewById(R.id.layout_container);
			cartFab.attachToCoordinatorLayout(container);
		}

		Crashlytics.log(Log.VERBOSE, TAG, "onCreate() finished");
	}

	@Override
	public void onResume() {
		super.onResume();
		Crashlytics.log(Log.VERBOSE, TAG, "onResume() started");

		//when the user returns to this screen, get rid of everything on screen
		// and re-draw it
		if (firstLoad) {
			firstLoad = false;
			fragmentManager = getSupportFragmentManager();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// No re-draw during a follow-up, since that would rebuild the details fragment under
			// the lab or discussion picker.
			if (fm != null && allMeetingsFragment != null && !inFollowup) {
				Crashlytics.log(Log.VERBOSE, TAG, "re-drawing course details fragment");
				fm.beginTransaction().detach(allMeetingsFragment).attach(allMeetingsFragment).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onFollowUpNeeded(@Nullable ArrayList<CourseDetail>[] followUpNeeded, @NonNull CartDataContainer currentData) {
		inFollowup = true;
		Crashlytics.log(Log.VERBOSE, TAG, "onFollowUpNeeded()");
		if (followUpNeeded != null) {
			currentFollowUp = followUpNeeded; //followUpNeeded is in the order: labs, then discussions

			//The initial course that started the follow up
			selectedCourses = new ArrayList<>();
			selectedCourses.add(currentData);
		} else {
			//Add the latest to the list of selected
			addToSelected(new CartDataContainer(selectedCourses.get(0).course, currentData.detail));
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		//If there is a lab that the user has yet to chose
		if (currentFollowUp != null && currentFollowUp[LAB_INDEX].size() != 0 && !selectedLab()) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("followUp", currentFollowUp[LAB_INDEX]);
			arguments.putString("pageTitle", getResources().getString(R.string.select_lab));
			CourseFollowUpFragment followUpFragment = new CourseFollowUpFragment();
			followUpFragment.setArguments(arguments);
			transaction.setCustomAnimations(R.anim.enter_enimation, R.anim.exit_left_animation, R.anim.stay, R.anim.exit_animation);
			if (followUpFragment.isAdded()) {
				return;
			}
			transaction.replace(R.id.class_details_base_linear_layout, followUpFragment);
			transaction.addToBackStack(null);
			transaction.commit();

			//If there is a discussion that the user has yet to chose
		} else if (currentFollowUp != null && currentFollowUp[DISCUSSION_INDEX].size() != 0 && !selectedDiscussion()) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("followUp", currentFollowUp[DISCUSSION_INDEX]);
			arguments.putString("pageTitle", getResources().getString(R.string.select_discussion));
			CourseFollowUpFragment followUpFragment = new CourseFollowUpFragment();
			followUpFragment.setArguments(arguments);
			transaction.setCustomAnimations(R.anim.enter_enimation, R.anim.exit_left_animation, R.anim.enter_left_animation, R.anim.exit_animation);
			if (followUpFragment.isAdded()) {
				return;
			}
			transaction.replace(R.id.class_details_base_linear_layout, followUpFragment);
			transaction.addToBackStack(null);
			transaction.commit();

			//If no follow up is needed (1 lab and/or 1 discussion has been selected
		} else {
			//remove the top fragment
			FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
			fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

			//show the bottom fragment
			transaction.setCustomAnimations(R.anim.enter_enimation, R.anim.exit_left_animation, R.anim.enter_left_animation, R.anim.exit_animation);
			transaction.commit();

			//Set which discussion/lab belongs to each other here
			setCourseSectionAssociations();

			//Add the selected courses to the cart here
			createSnackBar(selectedCourses);

			// Cleared only here, after all picks are made, so onResume re-draws again.
			inFollowup = false;
		}
	}

	//CourseActivity is started in a follow up mode in the user's cart. Due to "typeOfSwap", it has already been
	//determined which type needs to be changed (lab or discussion). Now the user needs to set
	//which is switched to
	private void startSwap() {
		currentCartData = (CartDataContainer) getIntent().getSerializableExtra("dataToModify");
		typeOfSwap = getIntent().getStringExtra("typeOfSwap");
		int title;
		if (typeOfSwap.equals(LAB)) {
			title = R.string.select_lab;
		} else {
			title = R.string.select_discussion;
		}
		Bundle arguments = new Bundle();
		arguments.putSerializable("followUp", typeOfSwap.equals(LAB) ? currentCartData.getAllFollowUp()[LAB_INDEX] : currentCartData.getAllFollowUp()[DISCUSSION_INDEX]);
		arguments.putString("pageTitle", getResources().getString(title));
		CourseFollowUpFragment followUpFragment = new CourseFollowUpFragment();
		followUpFragment.setArguments(arguments);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.class_details_base_linear_layout, followUpFragment, null);
		transaction.commit();
	}

	//The user has selected a lab/discussion that will replace the old one
	@Override
	public void onSwapDone(CourseDetail newPick) {
		if (cartCacheHelper == null) {
			cartCacheHelper = new CartCacheHelper(app);
		}

		// The list containing all of the selected follow up besides the one replaced
		ArrayList<CourseDetail> selectedLabsAndDiscussions = new ArrayList<>();
		for (CourseDetail currentFollow : currentCartData.getSelectedFollowUp()) {
			// Keeps every selected follow-up whose type differs from the swapped type, so the
			// parent keeps at most one of each.
			if (!currentFollow.courseTypeDescription.equals(typeOfSwap)) {
				selectedLabsAndDiscussions.add(currentFollow);
			}
		}
		selectedLabsAndDiscussions.add(newPick);

		AppData currentlyCachedCart = cartCacheHelper.getCache();
		@SuppressWarnings("unchecked")
		//remove the single section that is switching from the cart (only remove the one that matches typeOfSwap)
					ArrayList<CartDataContainer> cartWithoutChanged = CartDataContainer.remove((ArrayList<CartDataContainer>) currentlyCachedCart.content, currentCartData, typeOfSwap);
		//remove all other related sections
		for (CourseDetail currentFollow : currentCartData.getSelectedFollowUp()) {
			Iterator<CartDataContainer> iterator = cartWithoutChanged.iterator();
			while (iterator.hasNext()) {
				CartDataContainer temp = iterator.next();
				if (temp.detail.equals(currentFollow)) {
					iterator.remove();
				}
			}
		}
		//We have now successfully removed all of the following CartDataContainers, that were
		//attached to the CartDataContainer that we are making a swap for (all official meetings and labs/discussions)
		currentlyCachedCart.content = cartWithoutChanged;
		// Written before the new entries are added so the removal is saved even though
		// addSwappedToCart writes again.
		currentlyCachedCart.writeCache();

		//set the current cart data to the newly selected follow up
		currentCartData.setSelectedFollowUp(selectedLabsAndDiscussions);

		//now add the new cart data
		ArrayList<CartDataContainer> toAdd = new ArrayList<>();
		toAdd.add(currentCartData); //the parent section will always have at most 1 lab and/or 1 discussion so close them up!
		//add all new follow ups
		for (CourseDetail courseDetail : currentCartData.getSelectedFollowUp()) {
			toAdd.add(new CartDataContainer(currentCartData.course, courseDetail));
		}
		//set all my children (all follow ups) to the main parent section
		for (int i = 1; i < toAdd.size(); ++i) {
			// Index 0 is the parent; every later entry is one of its follow-ups.
			toAdd.get(i).setMainSection(toAdd.get(0));
		}
		addSwappedToCart(toAdd);

		// Closes the screen after the swap and goes back to the caller.
		finish();
	}

	private boolean selectedLab() {
		for (CartDataContainer currentSelected : selectedCourses) {
			if (currentSelected.detail.courseTypeDescription.equals(LAB)) {
				return true;
			}
		}
		return false;
	}

	private boolean selectedDiscussion() {
		for (CartDataContainer currentSelected : selectedCourses) {
			if (currentSelected.detail.courseTypeDescription.equals(DISCUSSION)) {
				return true;
			}
		}
		return false;
	}

	//In the follow up section, if you press back, then the follow up section will be pressed again,
	//the user should be allowed to pick different labs/discussions without double adding
	private void addToSelected(CartDataContainer newCourse) {
		//If the newly picked course is a lab and we already have one
		if (newCourse.detail.courseTypeDescription.equals(LAB) && selectedLab()) {
			removeTypeFromSelected(LAB);
			selectedCourses.add(newCourse);
			//If the newly picked course is a discussion and we already have one
		} else if (newCourse.detail.courseTypeDescription.equals(DISCUSSION) && selectedDiscussion()) {
			removeTypeFromSelected(DISCUSSION);
			selectedCourses.add(newCourse);
			//The type is brand new
		} else {
			selectedCourses.add(newCourse);
		}
	}

	//Removes all CartDataContainers that match the typeDescription that we want to remove
	private void removeTypeFromSelected(String typeDescription) {
		Iterator<CartDataContainer> iterator = selectedCourses.iterator();
		while (iterator.hasNext()) {
			CartDataContainer currentSelected = iterator.next();
			if (currentSelected.detail.courseTypeDescription.equals(typeDescription)) {
				iterator.remove();
			}
		}
	}

	//Show the toast/snackbar to the user after they have selected which section they want
	public void createSnackBar(ArrayList<CartDataContainer> itemsToAdd) {
		final CartSnackbar cartSnackbar = new CartSnackbar(this);
		cartSnackbar.setAllCartData(null);
		cartSnackbar.setAttachTo(findViewById(R.id.layout_container));
		// The details fragment handles undo, so this needs allMeetingsFragment, which swap mode
		// never sets.
		cartSnackbar.setUndoCallback(allMeetingsFragment);
		cartSnackbar.itemAdded(itemsToAdd);
		allMeetingsFragment.setIconToAdded();

		cartSnackbar.showSnackBar();
	}

	//add the section that has been swapped to cart
	private void addSwappedToCart(ArrayList<CartDataContainer> toAdd) {
		if (cartCacheHelper == null) {
			cartCacheHelper = new CartCacheHelper(app);
		}
		AppData currentlyCachedCart = cartCacheHelper.getCache();
		for (CartDataContainer dataContainer : toAdd) {
			((ArrayList<CartDataContainer>) currentlyCachedCart.content).add(dataContainer);
		}
		app.modifyCart();

		currentlyCachedCart.writeCache();
	}

	//Put all selected courses into a nice format to be put into the cache
	//All selected courses will be set to the parent and the parent will be set as each selected's parent
	private void setCourseSectionAssociations() {
		// Index 0 is always the section that started the follow-up.
		CartDataContainer parent = selectedCourses.get(0);
		//parent.course will be same for all
		parent.setAllFollowUp(currentFollowUp);
		//selectedCourses follow up simply needs all of the following courses
		for (int i = 1; i < selectedCourses.size(); ++i) {
			parent.addToSelectedFollowUp(selectedCourses.get(i).detail);
			selectedCourses.get(i).setMainSection(selectedCourses.get(0));
		}
	}
}
