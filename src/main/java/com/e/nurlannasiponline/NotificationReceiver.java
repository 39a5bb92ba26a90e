/*
 * Pauses the shared player and records its position, then broadcasts "notification_play_clicked"
 * so listeners refresh. A tap while nothing is playing does nothing.
 */
package com.e.nurlannasiponline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.pause();
            MainActivity.lengthOfPausedMusic = MainActivity.mediaPlayer.getCurrentPosition();

            Intent playIntent = new Intent("notification_play_clicked");
            context.sendBroadcast(playIntent);

        }
    }
}
