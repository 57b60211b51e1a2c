/*
 * Shows messages in toasts with custom layouts. The long and short variants take either text or a
 * string resource id and all go through showToast, differing only in duration. showExtendedToast
 * adds a second text line and takes its duration from the application setting.
 */
package ru.pelraro.android.optimum.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

/**
 * Выводит сообщение, используя кастомную форму Toast
 */
public class Toaster {
	public static void showLongToast(Context context, int resourceId) {
		showToast(context, context.getString(resourceId), Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, CharSequence message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, CharSequence message, int lenght) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, since the toast itself hosts the view.
		View layout = inflater.inflate(R.layout.toast, null);

		TextView captionView = (TextView) layout.findViewById(R.id.caption);
		captionView.setText(message);

		// The toast is built on the application context, while inflation and string lookup use the
		// given context.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setDuration(lenght);
		toast.setView(layout);
		toast.show();
	}

	public static void showShortToast(Context context, int resourceId) {
		showToast(context, context.getString(resourceId), Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, CharSequence message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}
	
	public static void showExtendedToast(Context context, String caption, CharSequence message) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.extended_toast, null);

		TextView captionView = (TextView) layout.findViewById(R.id.caption);
		captionView.setText(caption);

		TextView information = (TextView) layout.findViewById(R.id.information);
		// A null or empty message hides the information line entirely, leaving only the caption.
		if (message != null && message.length() != 0) {
			information.setText(message);
		}
		else {
			information.setVisibility(TextView.GONE);
		}
		
		Toast toast = new Toast(context.getApplicationContext());
		// Duration comes from getItemInfoDuration rather than a fixed short or long value.
		toast.setDuration(OptimumApplication.app().getItemInfoDuration());
		toast.setView(layout);
		toast.show();
	}
}
