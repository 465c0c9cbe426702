package edu.evsanix.UAgenda;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one action_item row; data keeps the object bound to the row.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView leftImage;
    public final ImageView rightImage;
    /**
     * Reassigned on every bind and typed Object, so readers must cast it to what the adapter set.
     */
    public Object data;

    public ViewHolder(View view) {
        super(view);
        // Each id must exist in the inflated row; a missing one leaves that field null.
        title = view.findViewById(R.id.action_title);
        subtitle = view.findViewById(R.id.action_subtitle);
        leftImage = view.findViewById(R.id.action_left_image);
        rightImage = view.findViewById(R.id.action_right_image);
    }
}
