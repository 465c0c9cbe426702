package edu.evsanix.UAgenda;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.RemoteMessage;

import edu.evsanix.UAgenda.UAgenda.CartActivity;
import edu.evsanix.UAgenda.UAgenda.NotificationHelper;
import edu.evsanix.UAgenda.utils.DataUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "ContentValues";

    static final String url = "https://notify-server.example/server/user/post_user.php";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // if the remoteMessage is null, return.
        if ((remoteMessage == null) || (remoteMessage.getData() == null)) {
            Crashlytics.log(Log.DEBUG, "FirebaseMessagingService", (remoteMessage == null ? "remoteMessage == null" : "remoteMessage.getData() == null"));
            return;
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData().get("body"));
        String termCode = remoteMessage.getData().get("term_code");
        String type = remoteMessage.getData().get("type");
        Log.d(TAG, "Term code is " + termCode);
        Log.d(TAG, "The type is " + type);
        // A message whose term_code is missing or not numeric names no term and is dropped.
        int termCodeInt;
        try {
            termCodeInt = Integer.parseInt(termCode);
        } catch (NumberFormatException e) {
            Crashlytics.log(Log.DEBUG, "FirebaseMessagingService", "term_code is not a number: " + termCode);
            return;
        }
        sendNotification(remoteMessage.getData().get("body"), termCodeInt, type);
    }

    // Creates notification based on the bundle
    // Sets the correct builder based on the version
    private void sendNotification(String body, int termCode, String type) {
        BaseApplication app = (BaseApplication) this.getApplicationContext();
        NotificationHelper notificationHelper = new NotificationHelper(this);
        Notification.Builder builder = new Notification.Builder(this);
        // The application's current term and hero are switched to the notification's term before
        // the notification is built, so CartActivity opens on that term.
        app.setCurrentTermCode(termCode);
        app.setCurrentHeroByTermCode(Integer.toString(termCode));
        Intent intent = new Intent(this, CartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 together with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Version has notification channels; a missing or unknown type is shown as a detail
            // change, as it is below O.
            switch (type == null ? "" : type) {
                case "enroll":
                    builder = notificationHelper.getNotificationStatus(body);
                    break;
                case "term":
                    builder = notificationHelper.getNotificationTerms(body);
                    break;
                case "detail":
                default:
                    builder = notificationHelper.getNotificationDetails(body);
            }
        }
        else {
            // Version doesn't have notification channels
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("enroll".equals(type) ? "Enrollment Status Change"
                            : "term".equals(type) ? "UAgenda General" : "Course Detail Change")
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The fixed id 1 means each new notification replaces the previous one rather than
            // stacking.
            notificationManager.notify(1, builder.build());
        }
    }

    /**
     * Called when a new token is generated or the existing token is changed.
     * Sends the token to the server and keeps it in the application.
     **/
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is posted before it is stored in the app; the post runs asynchronously, so the
        // stored token is available right away.
        sendRegistrationToServer(token);
        BaseApplication app = (BaseApplication) this.getApplication();
        app.firebaseToken = token;
    }

    /**
     * Sends the token and the default notification preferences to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        HashMap<String, String> params = new HashMap<>();
        // the token has to have an argument with the argument name "fcm_token". Case sensitive.
        params.put("fcm_token", token);
        // A new registration opts into all three notification kinds, with "1" meaning enabled.
        params.put("wants_enroll_stat_notifications", "1");
        params.put("wants_meeting_details_notifications", "1");
        params.put("wants_term_availability_notifications", "1");
        new PostData(params).execute();

    }
    /**
     * Sends the user data to the server via HTTP POST request.
     */
    class PostData extends AsyncTask<Void, String, String> {

        private final HashMap<String, String> parameters;
        PostData(HashMap<String, String> params) {
            parameters = params;
        }
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn;
            ConnectivityManager cm =
                    (ConnectivityManager) FirebaseMessagingService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                // The result string is only passed to onPostExecute, which ignores it.
                return "no internet";
            }

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return "no internet";
            }

            try {
                String postInfo = DataUtils.createQuery(parameters);
                //sets and opens connection
                conn = DataUtils.getConnection(url, postInfo);
                // Non-200 replies are read from the error stream so that the body is still consumed.
                return DataUtils.readResponse(conn);
            } catch (IOException e) {
                e.printStackTrace();
                return "no internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
