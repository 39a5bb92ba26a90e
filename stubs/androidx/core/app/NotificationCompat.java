// Stand-in for AndroidX Core's NotificationCompat, which no registry reached here serves: its
// Builder hands on to android.app.Notification.Builder, so the notification really carries the
// channel, the small icon and the custom view.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Needs API 26+; NotificationCompat also builds on older versions.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            builder.setCustomContentView(contentView);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
