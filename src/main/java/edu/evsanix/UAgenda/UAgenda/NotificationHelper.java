/*
 * Wraps a context to register three notification channels (course details, terms and enrollment
 * status) and to hand out a pre-filled notification builder for each. The channels are registered
 * in the constructor. The builders exist only on Android 8.0 (API 26) and later; earlier versions
 * get null. Detail and status notifications open the cart activity and term notifications open the
 * home activity, through pending intents built once per helper.
 */
package edu.evsanix.UAgenda.UAgenda;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import edu.evsanix.UAgenda.HomeActivity;
import edu.evsanix.UAgenda.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Field initializers run after super(base), so this already wraps the base context when the
     * intents are built.
     */
    private final Intent cartIntent = new Intent(this, CartActivity.class);
    /**
     * FLAG_ONE_SHOT lets the pending intent fire once; the details and status builders share this
     * same instance.
     */
    private final PendingIntent pendingCartIntent = PendingIntent.getActivity(this, 0, cartIntent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    private final Intent homeIntent = new Intent(this, HomeActivity.class);
    private final PendingIntent pendingHomeIntent = PendingIntent.getActivity(this, 0, homeIntent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    private NotificationManager mNotificationManager;

    private static final String DETAILS_CHANNEL = "detail";
    private static final String TERMS_CHANNEL = "term";
    private static final String STATUS_CHANNEL = "enroll";

    public NotificationHelper(Context base) {
        super(base);

        // Channels exist only from API 26. Registering an existing channel id again does not add a
        // second channel, so constructing several helpers still leaves one channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(DETAILS_CHANNEL,
                    getString(R.string.details_notification),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setLightColor(Color.GREEN);
            mChannel.setShowBadge(true);
            mChannel.setDescription(getString(R.string.details_notification_description));
            getNotificationManager().createNotificationChannel(mChannel);

            mChannel = new NotificationChannel(TERMS_CHANNEL,
                    getString(R.string.terms_notification),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setLightColor(Color.BLUE);
            mChannel.setShowBadge(true);
            mChannel.setDescription(getString(R.string.terms_notification_description));
            getNotificationManager().createNotificationChannel(mChannel);

            mChannel = new NotificationChannel(STATUS_CHANNEL,
                    getString(R.string.status_notification),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setDescription(getString(R.string.status_notification_description));
            getNotificationManager().createNotificationChannel(mChannel);
        }
    }

    /**
     * Returns a builder on the details channel that opens the cart and is dismissed when tapped.
     * Callers must handle null below API 26, and must still build and post the notification
     * themselves.
     */
    public Notification.Builder getNotificationDetails(String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), DETAILS_CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Course Detail Change")
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingCartIntent);
        }
        return null;
    }

    /**
     * Same shape as the details builder, but on the terms channel and opening the home activity.
     */
    public Notification.Builder getNotificationTerms(String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), TERMS_CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("UAgenda General")
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingHomeIntent);
        }
        return null;
    }

    public Notification.Builder getNotificationStatus(String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), STATUS_CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Enrollment Status Change")
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingCartIntent);
        }
        return null;
    }

    /**
     * Fetches the system service on first use and caches it for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }
}
