/*
 * Fills the navigation drawer's RecyclerView from one mixed list: position 0 is a header,
 * positions 1 to 3 are strings for the Home, Search and Cart rows, position 4 is the term
 * separator, and later positions are Term objects. Each term row shows a season icon and a count
 * of that term's cart entries. Binding reads state from the hosting BaseActivity each time: the
 * disable-drawer flag, the title hint used for highlighting, and the current term name. Clicks
 * close the drawer, set the current term on the app where needed, and start the next activity,
 * sometimes after a term-picking dialog.
 */
package edu.evsanix.UAgenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import edu.evsanix.UAgenda.UAgenda.CartActivity;
import edu.evsanix.UAgenda.UAgenda.CartCacheHelper;
import edu.evsanix.UAgenda.UAgenda.CartDataContainer;
import edu.evsanix.UAgenda.UAgenda.CourseData;
import edu.evsanix.UAgenda.UAgenda.SearchActivity;
import edu.evsanix.UAgenda.UAgenda.Term;

import java.util.ArrayList;

/**
 * Adapter for the navigation drawer lists
 * This will determine the icon and text of the rows
 */
public class DrawerListAdapter extends RecyclerView.Adapter<DrawerListAdapter.ViewHolder> {

    // used to start activities and build dialogs
    private final Context context;

    // needed to allow calling non-static BaseActivity methods
    private final BaseActivity baseActivity;

    // contains data to fill all the lists
    private final ArrayList<Object> listData;

    /**
     * View type codes returned by getItemViewType. Only position 0 gets HEADER_TYPE, so it is the
     * only row inflated from the header layout.
     */
    private static final int HEADER_TYPE = 1;
    private static final int NORMAL_TYPE = 0;

    /**
     * Constructor that stores the context and the list data
     * @param context a Context object that can be in multiple locations
     * @param listData a list of data that will display in lists
     */
    public DrawerListAdapter(Context context, ArrayList<Object> listData) {
        // The caller's list is kept by reference rather than copied, so addToList and
        // removeLoading change the same list the caller holds.
        this.listData = listData;
        this.context = context;
        // The context must be a BaseActivity, or this cast throws ClassCastException. Every click
        // handler relies on it for closeDrawer, app and the term state.
        baseActivity = (BaseActivity) context;
    }

    /**
     * Adds data to the adapter after loading is done
     * @param newData the data that is being added
     */
    public void addToList(ArrayList<Object> newData) {
        // New entries are appended after the ones already there. notifyDataSetChanged then rebinds
        // every row, because positions past 4 are read as Terms.
        listData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Removes the first Term whose description is exactly "Loading terms..." and stops there.
     * Returning right after the removal means the for-each iterator is never advanced over the
     * changed list. Strings and other non-Term entries fail the cast and are skipped.
     */
    public void removeLoading() {
        for (Object o : listData) {
            try {
                Term curTerm = (Term) o;
                // The match is case sensitive, as is the check in setupItem.
                if (curTerm.getDescription().equals("Loading terms...")) {
                    listData.remove(o);
                    return;
                }
            } catch (ClassCastException e) {
                // no action, this is needed to get correct object types
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts are inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        View view;
        if (viewType == HEADER_TYPE) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_header_layout, parent, false);
        }
        else {
            // the row's layout
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_list_item, parent, false);

        }

        // The same ViewHolder class serves both layouts. Ids that a layout lacks leave the
        // matching field null.
        return new ViewHolder(view);
    }

    /**
     * Sets up a row, this will set the icon, and text of a row based on the selected item.
     * @param holder an object that holds all inflated views
     * @param position the position in the list that is being set.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // All binding work happens in setupItem, which also resets whatever a recycled holder kept
        // from an earlier position.
        setupItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count covers every entry, including the header, the three fixed rows and the
        // separator.
        return listData.size();
    }

    /**
     * Determines how the drawer item will be setup
     * @param holder the view holder containing the layout elements
     * @param position the position in the drawer list
     */
    private void setupItem(ViewHolder holder, final int position) {
        // A null holder is ignored, so nothing is bound.
        if (holder == null) {
            return;
        }

        // Position 4 is the "terms" separator. While the drawer is enabled, every row view is
        // hidden and only termsText is shown, with no background. While it is disabled, termsText
        // is hidden and the row falls through to the default case, which hides the rest.
        if (position == 4) {
            if (!baseActivity.getDisableDrawer()) {
                holder.text.setVisibility(View.GONE);
                holder.countImage.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.itemView.setBackground(null);
                holder.courseCount.setVisibility(View.GONE);
                holder.termsText.setVisibility(View.VISIBLE);
                return;
            } else {
                holder.termsText.setVisibility(View.GONE);
            }
        } else if (position != 0) {
            // A recycled holder may come from the separator row or a hidden row, which hide these.
            holder.text.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            if (holder.termsText != null) {
                holder.termsText.setVisibility(View.GONE);
            }
            else {
                Log.e("DrawerListAdapter", "terms text is null.");
            }
        }
        // The header row needs no binding beyond its layout.
        if (position == 0) {
            return;
        }

        switch (position) {
            case 1:
                // Position 1 must hold a String, or this cast throws. The same is true of
                // positions 2 and 3.
                holder.icon.setImageResource(R.drawable.ic_home_black_24dp);
                holder.text.setText((String) listData.get(position));
                holder.courseCount.setVisibility(View.GONE);
                holder.countImage.setVisibility(View.GONE);
                holder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drawer is closed before HomeActivity starts, so it is not left open.
                        baseActivity.closeDrawer();
                        Intent i = new Intent(context, HomeActivity.class);
                        context.startActivity(i);
                    }
                });
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_search_black_24dp);
                holder.text.setText((String) listData.get(position));
                holder.courseCount.setVisibility(View.GONE);
                holder.countImage.setVisibility(View.GONE);
                holder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A disabled drawer ignores the click entirely.
                        if (!baseActivity.getDisableDrawer()) {
                            boolean hasInternet = baseActivity.app.hasInternet();
                            if (hasInternet) {
                                // With a connection, the user picks a term first, or goes straight
                                // to search when there is only one term.
                                createSelectSearchTermPopup();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // Without a connection, a dialog that cannot be cancelled explains
                                // the problem, and only OK closes it.
                                builder.setMessage(R.string.unable_to_search)
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                });
                // make the row highlighted if in the search activity
                if (baseActivity.titleText.getHint() != null &&
                        baseActivity.titleText.getHint().equals(baseActivity.getResources().getString(R.string.search))) {
                    // The background is set in both branches because a recycled holder would
                    // otherwise keep the highlight from a row bound earlier.
                    holder.mainView.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.medium_gray));
                } else {
                    holder.mainView.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.transparent));
                }
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.cart_icon_dark);
                holder.text.setText((String) listData.get(position));
                holder.courseCount.setVisibility(View.GONE);
                holder.countImage.setVisibility(View.GONE);
                holder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!baseActivity.getDisableDrawer()) {
                            // HomeActivity sets the term name to "home", so from the home screen
                            // there is no current term yet and one must be chosen first. On any
                            // other screen the cart opens directly.
                            if (baseActivity.getCurTermName().equals("home")) {
                                baseActivity.closeDrawer();
                                createSelectTermPopup();
                            }
                            else {
                                goToCart();
                            }
                        }
                    }
                });
                // make the row highlighted if in the cart activity
                if (baseActivity.titleText.getHint() != null &&
                        baseActivity.titleText.getHint().equals(baseActivity.getResources().getString(R.string.cart_title))) {
                    holder.mainView.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.medium_gray));
                } else {
                    holder.mainView.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.transparent));
                }
                break;
            default:
                if (!baseActivity.getDisableDrawer()) {
                    // Positions past 3 must hold Term objects, or this cast throws
                    // ClassCastException. That exception is not caught below.
                    final Term curTerm = (Term) listData.get(position);
                    if (curTerm == null) {
                        Crashlytics.logException(new Exception("DrawerListAdapter line 208: curTerm is null. Position is: " + position + "listData at position is " + listData.get(position)));
                        hideHolder(holder);
                        break;
                    }
                    try {
                        // Count views are made visible again because the fixed rows and hideHolder
                        // hide them on recycled holders.
                        holder.courseCount.setVisibility(View.VISIBLE);
                        holder.countImage.setVisibility(View.VISIBLE);
                        // get the correct icon for the term
                        int iconId = getIconForTerm(curTerm.getDescription());
                        if (iconId == -1) {
                            Crashlytics.logException(new Exception("DrawerListAdapter line 216: curTerm description is " + curTerm.getDescription()));
                            hideHolder(holder);
                            break;
                        }
                        holder.icon.setImageResource(iconId);
                        holder.text.setText(curTerm.getDescription());
                        // The row is highlighted when the screen title hint equals this term's
                        // description, which marks the term currently open.
                        if (baseActivity.titleText.getHint() != null
                                && baseActivity.titleText.getHint().equals(curTerm.getDescription())) {
                            holder.mainView.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.medium_gray));
                        } else {
                            holder.mainView.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.transparent));
                        }

                        // display the number of top-level cart entries for the term
                        CartCacheHelper helper = new CartCacheHelper(baseActivity.app);
                        // The cache content for the term is read as a list of cart entries. Only
                        // entries whose course has this term code and that have no parent are
                        // counted. For example, a cache holding 3 entries for the term, one of
                        // which has a parent, gives "2".
                        ArrayList<CartDataContainer> list = (ArrayList<CartDataContainer>)
                                helper.getCacheWithTerm(curTerm.getCode()).content;
                        int count = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getCourse().getTermCode() == curTerm.getCode() &&
                                    list.get(i).hasNoParent()) {
                                count++;
                            }
                        }
                        holder.courseCount.setText(String.valueOf(count));
                        boolean curTermOpen = baseActivity.getCurTermName().equals(curTerm.getDescription());
                        // The term that is already open, and the loading placeholder, get no
                        // listener; one left from an earlier bind of a recycled holder is cleared.
                        if (!curTerm.getDescription().equals("Loading terms...") && !curTermOpen) {
                            // The click listener for a term row switches to that term's subject
                            // list.
                            holder.mainView.setOnClickListener(this.getTermOnClickListener(curTerm));
                        } else {
                            holder.mainView.setOnClickListener(null);
                        }
                        // This break leaves the switch, so the hideHolder call after the enabled
                        // branch only runs when the drawer is disabled.
                        break;
                    } catch (NullPointerException e) {
                        // These checks only refine the debug log about which part was null. Every
                        // null pointer ends with the row hidden.
                        if (holder.icon == null) {
                            Crashlytics.log(Log.DEBUG, "DrawerListAdapter", "holder icon is null");
                        } else if (curTerm.getDescription() == null) {
                            Crashlytics.log(Log.DEBUG, "DrawerListAdapter", "curTerm description is null");
                        }
                        Crashlytics.logException(e);
                        hideHolder(holder);
                        break;
                    }
                }
                // Reached only with the drawer disabled, which hides every term row and the
                // separator.
                hideHolder(holder);
                break;
        }
    }

    /**
     * Hides the text, icon and counts but not termsText or the background. setupItem makes the
     * text and icon visible again on the next bind of a position other than 0 or 4.
     */
    private void hideHolder(ViewHolder holder) {
        if (holder == null) {
            return;
        }

        holder.text.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        holder.courseCount.setVisibility(View.GONE);
        holder.countImage.setVisibility(View.GONE);
    }

    // gets the OnClickListener for a list item that is a term
    View.OnClickListener getTermOnClickListener(final Term curTerm) {
        // Each listener keeps its own Term, so a recycled row gets a new listener when it is bound
        // to a different term.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the navigation drawer
                baseActivity.closeDrawer();
                // The chosen term becomes the app's current term before the list activity starts.
                baseActivity.app.setCurrentTermInfo(curTerm);

                // start the next activity
                String term = curTerm.getDescription();
                String title = term + " " + context.getResources().getString(R.string.subjects_title);
                BaseApplication app = baseActivity.app;
                // For example, a term with code 12 gives BASE_URL + "subjects?term_code=12". The
                // URL is used both as the app's data key and as the "data" extra.
                String url = BaseApplication.BASE_URL + "subjects?term_code=" + curTerm.code;
                boolean dataExists = app.getData(url) != null;
                // A CourseData entry is added only when none exists for the URL, so repeated
                // clicks do not add duplicates to app.data.
                if (!dataExists) {
                    app.data.add(new CourseData(url).setName("UAgenda - " + curTerm.getDescription() + " RSS"));
                }
                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtra("data", url);
                intent.putExtra("title", title);
                intent.putExtra("term", curTerm.getDescription());
                // CLEAR_TOP together with NEW_TASK brings an existing ListActivity forward and
                // clears the activities above it, rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Dialog items are built from the terms in list order, so the index a user picks maps straight
     * back into terms. With no terms, the dialog offers only Cancel.
     */
    private void createSelectTermPopup() {
        final ArrayList<Term> terms = baseActivity.getTerms();
        final ArrayList<String> termNames = new ArrayList<>();
        for (Term term : terms) {
            termNames.add(term.getDescription());
        }
        final CharSequence[] termList = termNames.toArray(new CharSequence[termNames.size()]);
        // if there is only one term, go directly to the cart activity
        if (termList.length == 1) {
            // With exactly one term there is nothing to choose, so that term is set and the cart
            // opens without a dialog.
            baseActivity.app.setCurrentTermInfo(terms.get(0));
            goToCart();
        }

        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
            builder.setTitle(R.string.select_term);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setItems(termList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    baseActivity.app.setCurrentTermInfo(terms.get(which));
                    goToCart();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Works like createSelectTermPopup but ends in search. With one term, only its code is set on
     * the app. A pick from the dialog sets the full term info.
     */
    private void createSelectSearchTermPopup() {
        final ArrayList<Term> terms = baseActivity.getTerms();
        final ArrayList<String> termNames = new ArrayList<>();
        for (Term term : terms) {
            termNames.add(term.getDescription());
        }
        final CharSequence[] termList = termNames.toArray(new CharSequence[termNames.size()]);
        // if there is only one term, go directly to the search activity
        if (termList.length == 1) {
            baseActivity.app.setCurrentTermCode(terms.get(0).code);
            goToSearch(terms.get(0).getDescription());
        }

        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
            builder.setTitle(R.string.select_term);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setItems(termList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    baseActivity.app.setCurrentTermInfo(terms.get(which));
                    goToSearch(terms.get(which).getDescription());
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Starts CartActivity with no extras. The popup paths set the current term on the app just
     * before calling this.
     */
    private void goToCart() {
        baseActivity.closeDrawer();
        Intent intent = new Intent(context, CartActivity.class);
        context.startActivity(intent);
    }

    private void goToSearch(String curTerm) {
        // close the navigation drawer
        baseActivity.closeDrawer();

        // start the next activity
        Intent intent = new Intent(context, SearchActivity.class);
        // The term's description is passed as the "term" extra.
        intent.putExtra("term", curTerm);
        context.startActivity(intent);
    }

    /**
     * Matches case-sensitive substrings in the order Fall, Winter, Spring, Summer, and the first
     * match wins. A description with none of them returns 0.
     */
    private int getIconForTerm(String title) {
        if (title.contains("Fall")) {
            return R.drawable.fall_drawer_icon;
        } else if (title.contains("Winter")) {
            return R.drawable.winter_drawer_icon;
        } else if (title.contains("Spring")) {
            return R.drawable.spring_drawer_icon;
        } else if (title.contains("Summer")) {
            return R.drawable.summer_drawer_icon;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the header layout. Other rows inflate drawer_list_item.
        return (position == 0) ? HEADER_TYPE : NORMAL_TYPE;
    }

    // stores all data for a view
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is looked up by id in the inflated row. An id missing from the layout, as in
         * the header, leaves that field null.
         */
        final ImageView icon;
        final ImageView countImage;
        final TextView text;
        final View mainView;
        final TextView termsText;
        final TextView courseCount;

        ViewHolder(View v) {
            super(v);
            // mainView is the whole row, and it carries the click listeners and background
            // colours.
            mainView = v;
            icon = v.findViewById(R.id.drawer_item_icon);
            text = v.findViewById(R.id.drawer_item_text);
            termsText = v.findViewById(R.id.term_separator_text);
            courseCount = v.findViewById(R.id.term_counter);
            countImage = v.findViewById(R.id.term_count_image);
        }
    }
}
