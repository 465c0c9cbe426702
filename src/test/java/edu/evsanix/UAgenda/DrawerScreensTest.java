/*
 * Drives the home screen's drawer rows and the error screen under Robolectric. Each drawer click
 * is checked through the intent the activity records as started, not through a launched screen.
 * The About test then builds AboutActivity from that recorded intent to check its version text.
 * Both drawer tests get their home screen from home(), which waits on termsLoaded before anything
 * is clicked.
 */
package edu.evsanix.UAgenda;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evsanix.UAgenda.utils.ErrorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's bottom rows (About, Feedback) and the error screen. */
public class DrawerScreensTest extends AppTestBase {

    @Test
    public void drawerAboutOpensAboutWithVersion() {
        HomeActivity home = home();
        ((ViewGroup) home.findViewById(R.id.drawer_about)).getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Building AboutActivity from the captured intent gives it whatever extras the drawer put
        // on the launch.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.version, BuildConfig.VERSION_NAME),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void drawerFeedbackOpensTheFormInABrowser() {
        HomeActivity home = home();
        ViewGroup feedback = home.findViewById(R.id.drawer_feedback);
        assertEquals("Feedback", ((TextView) feedback.getChildAt(1)).getText().toString());
        feedback.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the action and the scheme are checked, not the full address of the form.
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void errorScreenShowsTheErrorMessage() {
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        ViewGroup content = error.findViewById(android.R.id.content);
        // The message is reached by position, as the first child of the first child of the content
        // frame, so a change in the error layout's nesting breaks these casts.
        TextView message = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertNotNull(message);
        assertEquals(error.getString(R.string.error_message), message.getText().toString());
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer tests act only on a home screen whose termsLoaded already reports true.
        waitFor(home::termsLoaded);
        return home;
    }
}
