package edu.evsanix.UAgenda;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Abstract extension of the RecyclerView.Adapter class that
 * provides some parameters useful to subclasses.
 */
public abstract class AbstractAdapter extends RecyclerView.Adapter {

   // The RowItem list
   protected final List rowItems;

   // The RecyclerView
   private final RecyclerView recyclerView;

   // The context
   protected final Context context;

   // The values to use to identify the view type
   protected static final int TYPE_HEADER = 0;
   /**
    * Subclasses compare getItemViewType results against these values, so both must stay distinct.
    */
   protected static final int TYPE_ITEM = 1;

   /**
    * Constructor
    * @param context context
    * @param rowItemList the RowItem list
    * @param rv the RecyclerView
    */
    protected AbstractAdapter(Context context, List rowItemList,
                           RecyclerView rv) {
      // The list is kept by reference, so changes made by the caller show up in getItemCount after
      // a notify call.
      this.context = context;
      rowItems = rowItemList;
      recyclerView = rv;
   }

   // Returns item count
   @Override
   public int getItemCount() { return rowItems.size(); }

   // Returns the item at the given index
   protected Object getItem(final int position) { return rowItems.get(position); }

   // Returns the recycler view
   protected RecyclerView getRecyclerView() { return recyclerView; }

   @Override
   public long getItemId(final int position) {
      final Object item = getItem(position);
      // indexOf returns the first equal element, so duplicate or equal items share one id and -1
      // is returned when the item is not found.
      return rowItems.indexOf(item);
   }

   // A header view holder
   public class HeroHeader extends RecyclerView.ViewHolder {
      /**
       * Null when the inflated view has no view with the id hero_image.
       */
      public final ImageView hero;

      public HeroHeader(final View view) {
         super(view);
         hero = view.findViewById(R.id.hero_image);
      }
   }

}
