/*
 * Handles Firebase Cloud Messaging callbacks: stores each new registration token in the
 * "configurations" preferences, announces it with a local "registrationComplete" broadcast, and
 * turns each data message into a high-priority notification. Tapping the notification opens
 * ConfigUrlCheckActivity in a fresh task, with the message's title and id in a
 * "notificationBundle" extra. Notification ids come from the static NOTIFICATION_ID counter, which
 * grows by one for each notification shown, so notifications do not replace each other.
 */
package com.pelnevan.school.teacherend.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnevan.school.teacherend.R;
import com.pelnevan.school.teacherend.main.ConfigUrlCheckActivity;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessengingService extends FirebaseMessagingService {
    SharedPreferences sp;
    String CONFIG_FILE="configurations";
    /**
     * Written only by the asynchronous listener in onNewToken.
     */
    String token = "";
    public static int NOTIFICATION_ID = 10;

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        sp=getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // The listener fires later and only logs. The token stored below is the one received here.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                token=instanceIdResult.getToken();
                Log.v("REGISTRATION TOKEN","FCM "+token);
            }
        });
        // apply updates the in-memory values at once, so both are readable before the broadcast
        // below goes out.
        sp.edit().putBoolean("sentTokenToServer",true).apply();
        sp.edit().putString("regToken",newToken).apply();
        // Sent through LocalBroadcastManager, so only receivers inside this app registered for
        // "registrationComplete" get it.
        Intent registrationComplete=new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        try{
            // Only the data payload is read; a message missing title, type or id, or with a
            // non-numeric id, throws and is dropped without a notification.
            JSONObject json_data = new JSONObject(data);
            Log.e("JSON_OBJECT", json_data.toString());

            String message = json_data.getString("title");
            String type = json_data.getString("type");
            // This payload id goes into the bundle only; the notification itself is keyed by
            // NOTIFICATION_ID.
            int id = Integer.parseInt((json_data.getString("id")));
            Log.d("NOTIFICATION","RECEIVED");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android 8.0; creating a channel with an existing id again keeps
            // the user's settings for it, so this can run for every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the package name, the same id the builder below uses.
                NotificationChannel notificationChannel = new NotificationChannel(getApplicationContext().getPackageName(),"Iolite-TeacherEnd",NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(getString(R.string.channel_desc));
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            Intent intent=new Intent(this,ConfigUrlCheckActivity.class);
            // CLEAR_TASK with NEW_TASK replaces any existing task of the app with a fresh
            // ConfigUrlCheckActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle notificationBundle=new Bundle();
            // The bundle's "type" key is given the message's title, not its type.
            notificationBundle.putString("type",message);
            notificationBundle.putInt("id",id);

            intent.putExtra("isNotification",true);
            intent.putExtra("notificationBundle",notificationBundle);
            // ONE_SHOT lets this pending intent be sent only once. The request code is the
            // notification id, so each notification keeps its own extras.
            PendingIntent pendingIntent=PendingIntent.getActivity(this,NOTIFICATION_ID,intent,PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, getApplicationContext().getPackageName())
                            .setSmallIcon(R.drawable.i1)
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setAutoCancel(true)
                            .setContentTitle(type)
                            .setContentText(message)
                            .setSound(defaultSound)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(pendingIntent);

// Builds the notification and issues it.
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            // Static, so the sequence is shared by every instance in the process and starts again
            // at 10 when the process starts.
            NOTIFICATION_ID++;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
