/*
 * Receives GCM push messages and turns each colon-separated payload into preference flags and, for
 * some sender types, a system notification. onMessage passes the text to generateNotification,
 * which picks a branch from the second to fourth fields. That method writes navigation or refresh
 * flags into the package-named SharedPreferences, and for announcement-type messages it calls
 * download. download fetches the full notification with Volley, and both of its listeners call
 * setNotification, which posts the notification with a logo read from the Department table.
 * Registration and unregistration are forwarded to StaticDataClass.
 */
package rkr.mobiz.forthepeople;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// Hands the sender ID to the GCM base class, which registers and receives messages under
		// it.
		super("1028774192878");
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		// Expects at least four colon-separated fields; fewer throws
		// ArrayIndexOutOfBoundsException, and a colon inside the text cuts it short because only
		// field 3 is shown. For example "12:4:Municipality:Water cut" gives NO_id 12, DP_id 4,
		// UType Municipality and text "Water cut".
		String[] messageSplit = message.split(":");
		String switcherString = "";
		// Stays "0" when the fourth field is "Updated", so a Collector, MLA, MP, Minister or
		// Chairman update fetches with notid 0.
		String NO_id = "0";
		String messageToShow;

		//messages for department filter
		if (!messageSplit[3].equalsIgnoreCase("Updated")) {
			// Here the fields are NO_id, DP_id, user type and the text to show.
			NO_id = messageSplit[0].trim();
			String DP_id = messageSplit[1].trim();
			String UType = messageSplit[2].trim();
			messageToShow = messageSplit[3].trim();
			// DP_id "9" is tested before the user type, so it wins whatever UType says.
			if (DP_id.equalsIgnoreCase("9")) {
				// groupPosition and childPosition are stored for the screen opened later. Each
				// write opens its own editor, and apply() updates memory at once and writes to
				// disk in the background.
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("groupPosition", 10).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", 0).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Kudumbasree", messageToShow, NO_id);
			} else if (UType.equalsIgnoreCase("Department Admin")) {
				// current_tab becomes the DP_order of the department row for DP_id; name and order
				// are read from the returned object after close.
				Department DBobj = new Department(context);
				DBobj.open();
				DBobj = DBobj.getRow(DP_id);
				DBobj.close();

				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("current_tab", DBobj.getDP_order()).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, DBobj.getDP_name(), messageToShow, NO_id);
			} else if (UType.equalsIgnoreCase("Municipality")) {
				// Municipality announcements always select tab 1, whatever DP_id holds.
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("current_tab", 1).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Municipality", messageToShow, NO_id);
			} else switcherString = messageSplit[2].trim();
		} else {
			// In refresh messages field 2 names the section, and the switch below mostly just
			// raises its update flag; for example "x:y:Forms:Updated" sets is_forms_updated.
			switcherString = messageSplit[2].trim();
			messageToShow = messageSplit[3].trim();
		}

		// After the department, Municipality and DP_id "9" branches, switcherString is "" and lands
		// in default. Matching here is case-sensitive, unlike the equalsIgnoreCase tests above.
		switch (switcherString) {
			// The sender cases share groupPosition 5 and differ only by childPosition 0 to 3,
			// while Chairman uses group 1, child 3.
			case "Collector":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", 0).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Collector", messageToShow, NO_id);
				break;
			case "MLA":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", 1).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "MLA", messageToShow, NO_id);
				break;
			case "MP":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", 2).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "MP", messageToShow, NO_id);
				break;
			case "Minister":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", 3).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Minister", messageToShow, NO_id);
				break;
			case "Chairman":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("groupPosition", 1).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", 3).apply();
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Chairman", messageToShow, NO_id);
				break;
			// From this case on, each branch only raises a refresh flag and posts no notification.
			case "Our Services":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_our_services_updated", true).apply();
				break;
			case "Forms":
				// commit() writes to disk synchronously on this thread, whereas apply() returns
				// before the disk write; in both cases readers see the new value at once.
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_forms_updated", true).commit();
				break;
			case "Patrons":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_patrons_updated", true).commit();
				break;
			case "Councillors":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_counselors_updated", true).commit();
				break;
			case "Municipality":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_quick_summary_updated", true).commit();
				break;
			case "Kudumbasree":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_kudumbasree_updated", true).commit();
				break;
			case "Telephone Directory":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_telephone_directory_updated", true).commit();
				break;
			case "Department":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_departments_updated", true).commit();
				break;
			case "Usefullinks":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_useful_links_updated", true).commit();
				break;
			case "Know Your Rights":
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_know_your_rights_updated", true).apply();
				break;
			default:
				break;
		}


	}

	private static void download(final Context context, final String title, final String message, String NO_id) {
		// rg_id defaults to "0" when no user id is stored, and NO_id selects the notification to
		// fetch.
		String url = "http://service.example/app_service/fetch_notification_mob?userid=" + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0") + "&&notid=" + NO_id;
		Log.d("url", url);
		RequestQueue queue = StaticDataClass.getRequestQueue(context);
		// The request is queued and runs asynchronously, so download returns before any
		// notification is posted; Volley delivers both listeners on the main thread.
		final StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				try {
					JSONArray jsonArray = new JSONArray(response);
					Notification_fetch DBobj = new Notification_fetch(context);
					Log.i("Notification", " size : " + jsonArray.length());
					// Each element replaces DBobj, so only the last element's message is shown;
					// with an empty array DBobj is still the instance built from context. The JSON
					// keys are the column names at allColumns indices 1 to 6.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DBobj = new Notification_fetch(jsonObject.getString(DBobj.allColumns[1]), jsonObject.getString(DBobj.allColumns[2]),
								jsonObject.getLong(DBobj.allColumns[3]), jsonObject.getString(DBobj.allColumns[4]),
								jsonObject.getInt(DBobj.allColumns[5]), jsonObject.getString(DBobj.allColumns[6]));
					}
					setNotification(context,title,DBobj.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure falls back to the text carried in the push message.
					setNotification(context,title,message);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("Response", "Error: " + error.getMessage());
				// Network and HTTP errors also fall back to the push text, so a notification is
				// posted either way.
				setNotification(context,title,message);
			}
		});
		queue.add(strReq);
	}

	private static void setNotification(Context context, String title, String message){
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Department DBobj = new Department(context);
		DBobj.open();
		// The large icon is always the Base64 logo stored for department row "23", whatever the
		// title.
		byte[] imageData = Base64.decode(DBobj.getDP_logo("23"), Base64.DEFAULT);
		DBobj.close();

		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		Notification notification = new Notification.Builder(context)
				.setContentTitle("A new message from " + title)
				.setContentText(message)
				.setLargeIcon(bitmap)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentIntent(pendingIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification when tapped; sound and vibration use the device
		// defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed ID 0 means each new notification replaces the previous one instead of adding
		// another.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		// imeiNumber and rg_id are read from the same package-named preferences, and each defaults
		// to "0" when unset.
		StaticDataClass.GCMRegister(context, registrationId, getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("imeiNumber", "0"),
				getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("rg_id", "0"));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");

		StaticDataClass.GCMUnregister(context);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// A missing "message" extra gives null, and splitting it in generateNotification throws.
		String message = intent.getExtras().getString("message");
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// The formatted count goes through the same colon parsing, so it needs four
		// colon-separated fields to be handled.
		String message = getString(R.string.gcm_deleted, total);
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

}
