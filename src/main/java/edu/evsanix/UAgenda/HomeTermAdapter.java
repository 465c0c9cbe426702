package edu.evsanix.UAgenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.evsanix.UAgenda.UAgenda.Term;

import java.util.ArrayList;

/**
 * The home screen's list of terms. A tap opens the term's subjects as the drawer's term rows do;
 * the placeholder shown when terms could not be loaded refreshes the screen instead.
 */
public class HomeTermAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final BaseActivity activity;
    private final DrawerListAdapter drawerListAdapter;
    private ArrayList<Term> terms;

    public HomeTermAdapter(Context context, ArrayList<Term> terms) {
        // The context must be a BaseActivity, or construction fails with a ClassCastException.
        activity = (BaseActivity) context;
        // The drawer of this screen, whose term rows the list's rows act like
        drawerListAdapter = activity.app.drawerListAdapter;
        this.terms = terms;
    }

    public void setListData(ArrayList<Term> terms) {
        this.terms = terms;
        // The whole list is replaced, so every row is bound again.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Term term = terms.get(position);
        holder.data = term;
        holder.title.setText(term.getDescription());
        String dates = term.getDateAsString();
        holder.subtitle.setText(dates);
        // A term without dates hides the subtitle, so an empty subtitle takes no space.
        holder.subtitle.setVisibility(dates == null ? View.GONE : View.VISIBLE);
        // Term rows never show images, so both are hidden on every bind.
        holder.leftImage.setVisibility(View.GONE);
        holder.rightImage.setVisibility(View.GONE);

        // Code -1 marks the placeholder row; tapping it refreshes instead of opening subjects.
        if (term.code == -1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.refresh();
                }
            });
        } else {
            holder.itemView.setOnClickListener(drawerListAdapter.getTermOnClickListener(term));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return terms == null ? 0 : terms.size();
    }
}
