/*
 * Runs a foreground service whose only job is to keep a small custom notification for the current
 * song, with previous, play and next buttons. Each button fires a broadcast to one of three
 * receiver classes, which relay it as an app-wide action. The caller starts it with the song title
 * in the "name" extra.
 */
package com.e.nurlannasiponline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class MusicService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O on, and the channel must be registered
        // before startForeground posts to it; its id must match the builder's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("nOnlineServiceChannel", "Ырлар", NotificationManager.IMPORTANCE_LOW));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String nameOfSong = intent.getStringExtra("name");
        // Long titles are cut so they fit the collapsed layout: a 14-character title keeps its
        // first 10 characters plus "...".
        if (nameOfSong.length() > 10) nameOfSong = nameOfSong.substring(0, 10) + "...";

        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
        collapsedView.setTextViewText(R.id.name, nameOfSong);
        // The pause icon is shown because the service is started while a song plays.
        collapsedView.setImageViewResource(R.id.playBtn, R.drawable.pause);


        Intent prevI = new Intent(this, NotificationReceiverPrev.class);
        // All three PendingIntents share request code 0 but target different receiver classes, so
        // they stay distinct.
        PendingIntent pendingPrev = PendingIntent.getBroadcast(this, 0, prevI, 0);
        collapsedView.setOnClickPendingIntent(R.id.prevBtn, pendingPrev);


        Intent nextI = new Intent(this, NotificationRecevierNext.class);
        PendingIntent pendingNext = PendingIntent.getBroadcast(this, 0, nextI, 0);
        collapsedView.setOnClickPendingIntent(R.id.nextBtn, pendingNext);


        Intent playI = new Intent(this, NotificationReceiver.class);
        PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 0, playI, 0);
        collapsedView.setOnClickPendingIntent(R.id.playBtn, pendingPlay);




        Notification notification = new NotificationCompat.Builder(this, "nOnlineServiceChannel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(collapsedView)
                .build();

        startForeground(2, notification);
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away drops the notification and ends the service.
        stopForeground(true);
        stopSelf();
    }
}
