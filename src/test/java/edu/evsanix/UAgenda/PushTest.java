/*
 * Exercises FirebaseMessagingService directly by feeding it RemoteMessages that carry type,
 * term_code and body data. The results are read back from the shadow NotificationManager and from
 * BaseApplication. The first test checks each notice type's title, text, channel, target screen
 * and the term it selects, then the fallbacks for a missing term code or type. The second test
 * checks that onNewToken stores the token on the app and registers it with CourseApiServer, and
 * that it still stores the token while offline.
 */
package edu.evsanix.UAgenda;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.RemoteMessage;

import courseapi.CourseApiServer;

import edu.evsanix.UAgenda.UAgenda.CartActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push notices become notifications on their channel; a new token is registered with the notification server. */
public class PushTest extends AppTestBase {

    /**
     * Builds a data-only message. "to" only fills the builder's recipient, and every data value is
     * a string, so the term code travels as text.
     */
    private static RemoteMessage message(String type, String term, String body) {
        return new RemoteMessage.Builder("to").addData("type", type).addData("term_code", term).addData("body", body).build();
    }

    @Test
    public void eachNoticeTypePostsItsNotificationAndSelectsTheTerm() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Each row holds type, term code, body, expected title and expected activity class. The
        // type is also checked as the channel id.
        String[][] cases = {
                {"detail", "2314", "CSC 110 001 moved to Gould-Simpson 906", "Course Detail Change", CartActivity.class.getName()},
                {"enroll", "2321", "CSC 210 001 is now open", "Enrollment Status Change", CartActivity.class.getName()},
                {"term", "2322", "Summer 2032 classes are available", "UAgenda General", HomeActivity.class.getName()},
        };
        for (String[] c : cases) {
            service.onMessageReceived(message(c[0], c[1], c[2]));

            // One notification after each of the three messages, each read as id 1, shows that
            // every notice replaces the previous one rather than adding to it.
            assertEquals(1, notifications.size());
            Notification n = notifications.getNotification(1);
            assertEquals(c[3], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(c[2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(c[0], n.getChannelId());
            // The content intent is a PendingIntent. Its saved intent shows which screen a tap
            // opens: the cart for detail and enroll notices, home for term notices.
            assertEquals(c[4], shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            // The notice also switches the app's current term to its own code, e.g. 2321 after the
            // enroll notice.
            assertEquals(Integer.parseInt(c[1]), app.getCurrentTermCode());
        }

        // Without a numeric term code the notice is dropped; without a known type it is a detail change.
        app.getSystemService(NotificationManager.class).cancelAll();
        // This message has a type and a body but no term_code at all. It is sent after cancelAll,
        // so a size of 0 means nothing new was posted.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("type", "detail").addData("body", "x").build());
        assertEquals(0, notifications.size());
        for (String type : new String[]{null, "other"}) {
            RemoteMessage.Builder message = new RemoteMessage.Builder("to").addData("term_code", "2314").addData("body", "y");
            // A null type adds no type field at all, while "other" adds an unknown one. Both must
            // give the detail title and channel.
            service.onMessageReceived((type == null ? message : message.addData("type", type)).build());
            Notification n = notifications.getNotification(1);
            assertEquals("Course Detail Change", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("detail", n.getChannelId());
        }
    }

    @Test
    public void newTokenIsRegisteredWithAllNoticesAndKept() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();

        service.onNewToken("token-1");
        assertEquals("token-1", app.firebaseToken);
        // The registration reaches the server after onNewToken returns, so the test waits before
        // reading the first one.
        waitFor(() -> !CourseApiServer.registrations().isEmpty());
        Map<String, String> registration = CourseApiServer.registrations().get(0);
        assertEquals("token-1", registration.get("fcm_token"));
        // A new token subscribes to all three notice kinds at once, each flag sent as "1".
        assertEquals("1", registration.get("wants_enroll_stat_notifications"));
        assertEquals("1", registration.get("wants_meeting_details_notifications"));
        assertEquals("1", registration.get("wants_term_availability_notifications"));

        // Without a connection nothing is sent, but the new token is still kept.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service.onNewToken("token-2");
        // settle() lets pending work run, so a request made offline would show up before the
        // count.
        settle();
        assertEquals("token-2", app.firebaseToken);
        // A single post_user.php request across both calls proves the offline token was kept but
        // not sent.
        assertEquals(1, CourseApiServer.requests().stream().filter(r -> r.contains("post_user.php")).count());
    }
}
