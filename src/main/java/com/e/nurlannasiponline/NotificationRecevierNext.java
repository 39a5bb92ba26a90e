/*
 * Relays a tap on the notification's next button as a "notification_next_clicked" broadcast for
 * whatever listens.
 */
package com.e.nurlannasiponline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationRecevierNext extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent nextIntent = new Intent("notification_next_clicked");
        context.sendBroadcast(nextIntent);

    }
}
