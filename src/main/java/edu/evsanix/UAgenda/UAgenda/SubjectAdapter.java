/*
 * Shows a list of subjects below a single header row that holds the application's current hero
 * image. Because the header sits at adapter position 0, every subject lookup subtracts one from
 * the position, and getItemCount, getItemViewType and getSectionName all use the same offset.
 * Tapping a row builds a courses query from the subject's code and term code. If no CourseData
 * exists for that query, it registers one on the application. It then logs a content view and
 * opens ListActivity with the query and a title.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import edu.evsanix.UAgenda.AbstractAdapter;
import edu.evsanix.UAgenda.BaseActivity;
import edu.evsanix.UAgenda.BaseApplication;
import edu.evsanix.UAgenda.ListActivity;
import edu.evsanix.UAgenda.R;
import edu.evsanix.UAgenda.ViewHolder;

import java.util.List;

public class SubjectAdapter extends AbstractAdapter implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Binding the header needs this to be a BaseApplication or a BaseActivity, and clicks need a
     * BaseApplication.
     */
    private final Context context;

    public SubjectAdapter(Context context, List list, RecyclerView recyclerView) {
        super(context, list, recyclerView);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // TYPE_ITEM is a subject row and anything else is the header, matching getItemViewType.
        if (viewType == TYPE_ITEM) {
            View v = inflater.inflate(R.layout.action_item, parent, false);
            // One listener per created view; it reads the row's position at click time, so a
            // recycled view still opens the subject it currently shows.
            v.setOnClickListener(getOnClickListener());
            return new ViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.hero_recycler_header, parent, false);
            return new HeroHeader(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeroHeader) {
            // Any other context type fails this cast with a ClassCastException.
            BaseApplication application = context instanceof BaseApplication
                    ? (BaseApplication) context
                    : ((BaseActivity) context).app;
            Drawable hero = application.getCurrentHero();
            ((HeroHeader) holder).hero.setImageDrawable(hero);
        } else {
            // Shift past the header, so adapter position 3 reads list index 2.
            Subject subject = (Subject) getItem(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.title.setText(subject.code);
            // Both images are hidden on every bind, so subject rows never show them.
            viewHolder.leftImage.setVisibility(View.GONE);
            viewHolder.rightImage.setVisibility(View.GONE);
            viewHolder.subtitle.setText(subject.description);
        }
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecyclerView recyclerView = getRecyclerView();
                // This is the layout position including the header, so the next line subtracts
                // one, just as binding does.
                int position = recyclerView.getChildLayoutPosition(view);
                Subject subject = (Subject) getItem(position - 1);

                String title = subject.code + " " + context.getResources().getString(R.string.courses_title);

                // Unlike header binding, this cast accepts only the application itself as context.
                BaseApplication application = (BaseApplication) context;
                // The same string is both the request passed to ListActivity and the key for
                // looking up the application's data.
                String data = "https://uacourses-api.test.apps.uits.evsanix.edu/courses?subject_code=" + subject.code + "&term_code=" + subject.termCode;
                // An entry is added only if none exists for this query, so repeated taps on the
                // same subject do not add duplicates.
                if (application.getData(data) == null)
                    application.data.add(new CourseData(data).setName("UAgenda - " + subject.description + " RSS"));

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName(subject.termCode + " " + subject.code + " Courses")
                        .putContentType(subject.termCode)
                        .putContentId("nil")
                        .putCustomAttribute("fcm_token", application.firebaseToken));

                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("title", title);
                // Android needs this flag when an activity is started from a non-Activity context
                // such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }

    @Override
    public String getSectionName(int position) {
        // The header row has no section, so fast scrolling shows an empty label there.
        if (position == 0)
            return "";
        else
            return ((Subject) getItem(position - 1)).code;
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty subject list still yields one row.
        return rowItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

}
