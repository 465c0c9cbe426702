/*
 * Applies a cart removal or addition to a list of cart entries, writes the list to the cache,
 * reports the change through the app, and shows a Snackbar offering UNDO. Callers set allCartData,
 * attachTo and undoCallback before calling itemRemoved, while itemAdded loads the list from the
 * cache when none was set. snackbarType, lastMain, dataModified and removedPosition record the
 * last change, so the undo listener can reverse it. Undo saves again, shows a confirmation and
 * hands the list back through SnackbarUndoCallback.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class CartSnackbar {
    private final BaseActivity context;
    private final CartCacheHelper cacheHelper;
    /**
     * Edited in place, so a caller that passed its own list sees every change.
     */
    private ArrayList<CartDataContainer> allCartData;

    /**
     * The entries of the last change, with the main section first.
     */
    private ArrayList<CartDataContainer> dataModified;
    /**
     * The position handed to undoCallback when a removal is undone.
     */
    private int removedPosition;
    private int snackbarType;
    private CartDataContainer lastMain;
    private View attachTo;
    private SnackbarUndoCallback undoCallback;


    public CartSnackbar(Context context) {
        // The cast fails with a ClassCastException for any context that is not a BaseActivity.
        this.context = (BaseActivity) context;
        cacheHelper = new CartCacheHelper(this.context.app);
    }

    public void setAllCartData(ArrayList<CartDataContainer> allCartData) {
        this.allCartData = allCartData;
    }

    public void setAttachTo(View view) {
        attachTo = view;
    }

    public void setUndoCallback(SnackbarUndoCallback callback) {
        undoCallback = callback;
    }

    /**
     * Must set all possible parameters before calling this method
     *
     * @param main  The main section the user removed from their cart
     * @param index The index main was removed from
     */
    public void itemRemoved(CartDataContainer main, int index) {
        // An index equal to the IN_CART code only shows an "already in your agenda" notice:
        // nothing is removed, saved or sent.
        if (index == CourseAllMeetingsFragment.CartValueType.IN_CART.getCode()) {
            lastMain = main;
            showInCartSnackbar();
            return;
        }

        context.app.sendRemovedCoursesToServer(main, context);
        snackbarType = SnackbarType.REMOVAL_SNACKBAR.getCode();
        removedPosition = index;
        lastMain = main;
        // lastMain must be set before this call, because removeAllFromMain finds the follow-ups
        // through it.
        storeAndRemove(main);
        showSnackBar();
    }

    void itemAdded(ArrayList<CartDataContainer> data) {
        // The root of the added data is the first item in the list
        for (int i = 0; i < data.size(); i++) {
            context.app.sendAddedCoursesToServer(data.get(i), context);
        }
        snackbarType = SnackbarType.ADDED_SNACKBAR.getCode();
        // data must hold at least one entry; the first is taken as the main section named in the
        // message.
        lastMain = data.get(0);
        dataModified = data;
        if (allCartData == null) {
            allCartData = (ArrayList<CartDataContainer>) cacheHelper.getCache().content;
        }
        // The added entries are appended to the end, and the list is saved before the snackbar
        // appears.
        allCartData.addAll(dataModified);
        saveCurrentList();
        showSnackBar();
    }

    public void showSnackBar() {
        String course = lastMain.course.subjectCode + " " + lastMain.course.catalogNumber;
        // For example, removing CSC 110 gives "You have removed CSC 110 from your agenda."
        String message = "You have" +
                (snackbarType == SnackbarType.REMOVAL_SNACKBAR.getCode() ? " removed " : " added ") +
                course +
                (snackbarType == SnackbarType.REMOVAL_SNACKBAR.getCode() ? " from" : " to") + " your agenda.";
        Snackbar snackbar = Snackbar.make(attachTo, message, Snackbar.LENGTH_LONG);
        // The undo listener is picked from snackbarType as it is now, so it reverses this change.
        snackbar.setAction("UNDO", getOnClick(course));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
        context.app.setActiveSnackBar(snackbar);
    }

    private void showInCartSnackbar() {
        String course = lastMain.course.subjectCode + " " + lastMain.course.catalogNumber;
        String message = course + " is already in your agenda.";
        Snackbar snackbar = Snackbar.make(attachTo, message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
        context.app.setActiveSnackBar(snackbar);
    }

    private void saveCurrentList() {
        // The cache content is replaced with allCartData before writeCache, and then the drawer
        // list is told to refresh.
        AppData cache = cacheHelper.getCache();
        cache.content = allCartData;
        context.app.modifyCart();
        cache.writeCache();
        context.app.drawerListAdapter.notifyDataSetChanged();
    }

    private void storeAndRemove(CartDataContainer main) {
        dataModified = new ArrayList<>();
        dataModified.add(main);
        removeAllFromMain();
    }

    /**
     * Removing through the iterator lets follow-ups be dropped during the loop without a
     * ConcurrentModificationException. lastMain itself is removed afterwards with remove(Object),
     * and then the list is saved.
     */
    private void removeAllFromMain() {
        Iterator<CartDataContainer> it = allCartData.iterator();
        while (it.hasNext()) {
            CartDataContainer current = it.next();
            if (lastMain.hasAsFollowUp(current)) {
                it.remove();
                dataModified.add(current);
            }
        }
        allCartData.remove(lastMain);
        saveCurrentList();
    }

    private View.OnClickListener getOnClick(final String course) {
        return snackbarType == SnackbarType.REMOVAL_SNACKBAR.getCode() ?
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undoing a removal appends the entries to the end; the adapter re-sorts
                        // when it rebuilds its display list.
                        allCartData.addAll(dataModified);
                        saveCurrentList();
                        showUndoSnackbar(course);
                        undoCallback.snackbarUndoClicked(allCartData, removedPosition);
                    }
                } :
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAllFromMain();
                        showUndoSnackbar(course);
                        // -1 is passed as the position for undoing an addition.
                        undoCallback.snackbarUndoClicked(allCartData, -1);
                    }
                };
    }

    private void showUndoSnackbar(String courseNumber) {
        // The wording is the reverse of the action being undone: a removal is reported as added
        // back.
        String message = courseNumber +
                (snackbarType == SnackbarType.REMOVAL_SNACKBAR.getCode() ? " added back to " : " removed from ") + "agenda";
        Snackbar.make(attachTo, message, Snackbar.LENGTH_LONG).show();
    }


    /**
     * getCode values are what snackbarType stores and compares.
     */
    public enum SnackbarType {
        REMOVAL_SNACKBAR(0),
        ADDED_SNACKBAR(1);

        private final int code;

        SnackbarType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }

}
