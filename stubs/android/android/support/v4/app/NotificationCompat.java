/*
 * Stand-in for the support library's NotificationCompat as GCMBidoIntentService calls it
 * (Builder.build() and BigTextStyle, which com.google.android:support-v4:r7 lacks).
 * It hands every call on to the platform's Notification.Builder. Compiled ahead of r7's class.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static abstract class Style {
		abstract void apply(Notification.Builder builder);
	}

	public static class BigTextStyle extends Style {
		private CharSequence text;

		public BigTextStyle bigText(CharSequence cs) {
			text = cs;
			return this;
		}

		@Override
		void apply(Notification.Builder builder) {
			builder.setStyle(new Notification.BigTextStyle().bigText(text));
		}
	}

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/**
		 * The style is applied at once, so a later bigText call is lost and a null style throws;
		 * the support library's builder keeps the style, accepts null and applies it in build().
		 */
		public Builder setStyle(Style style) {
			style.apply(builder);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
