/*
 * Lists terms with no header, so each adapter position is the list index itself. Each row shows
 * only the term's description. Tapping a row builds a subjects query from the term code. If no
 * CourseData exists for that query, it registers one on the application. It then logs a content
 * view and opens ListActivity with the query and a subjects title.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import edu.evsanix.UAgenda.AbstractAdapter;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.ListActivity;
import edu.evsanix.UAgenda.R;
import edu.evsanix.UAgenda.ViewHolder;

import java.util.List;

public class TermAdapter extends AbstractAdapter {

    public TermAdapter(Context context, List rowItems, RecyclerView recyclerView) {
        super(context, rowItems, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same row layout as the subject rows.
        View v = inflater.inflate(R.layout.action_item, parent, false);

        v.setOnClickListener(getOnClickListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, int position) {
        // No header here, so the position needs no offset.
        Term term = (Term) getItem(position);
        ViewHolder holder = (ViewHolder) pHolder;
        holder.title.setText(term.description);
        holder.leftImage.setVisibility(View.GONE);
        holder.rightImage.setVisibility(View.GONE);
        // Unlike subject rows, the subtitle is hidden as well, which leaves only the title.
        holder.subtitle.setVisibility(View.GONE);
        holder.data = term;
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecyclerView recyclerView = getRecyclerView();
                // The position is read at click time, so recycled rows open the term they
                // currently show.
                int position = recyclerView.getChildLayoutPosition(view);
                Term term = (Term) getItem(position);

                String title = term.getDescription() + " " + context.getResources().getString(R.string.subjects_title);

                // Clicking requires the adapter's context to be the BaseApplication itself.
                BaseApplication application = (BaseApplication) context;
                // The query carries only the term code, and the same string serves as the lookup
                // key and the extra passed to ListActivity.
                String data = "https://uacourses-api.test.apps.uits.evsanix.edu/subjects?term_code=" + term.code;
                if (application.getData(data) == null)
                    application.data.add(new CourseData(data).setName("UAgenda - " + term.description + " RSS"));

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(term.code + "")
                        .putContentType(term.code + "")
                        .putContentId("nil")
                        .putCustomAttribute("fcm_token", application.firebaseToken));

                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("title", title);
                // Needed because the activity may be started from the application context rather
                // than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }

}
