/*
 * Relays a tap on the notification's previous button as a "notification_prev_clicked" broadcast
 * for whatever listens.
 */
package com.e.nurlannasiponline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiverPrev extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent prevIntent = new Intent("notification_prev_clicked");
        context.sendBroadcast(prevIntent);
    }
}
