/*
 * Builds and posts Android status-bar notifications for four cases: remote pushes carried as JSON,
 * locally scheduled big-text pushes, locally scheduled big-picture pushes, and one stacked inbox
 * summary of stored pushes. loadDefaults fills the static notificationSettings map with priority,
 * visibility, color, app name and icons, and every show method reads that map. Call loadDefaults
 * before any show method, because the code unboxes those entries and a missing one throws. Each
 * show method builds a NotificationCompat.Builder on one fixed channel id and attaches a broadcast
 * or activity PendingIntent. It then sets auto-cancel and sound or vibrate defaults, makes sure
 * the channel exists, and posts through NotificationManagerCompat. The remote and big-picture
 * paths run on AbxController's HTTP thread because they may download images.
 */
package com.igaworks.v2.core.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.v2.core.AbxController;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.PushSettings;
import com.igaworks.v2.core.crypto.AbxLogger;
import com.igaworks.v2.core.crypto.AdBrixUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {
	
	/**
	 * Used only by showInboxNotification, which increments it before each post. Each summary
	 * therefore gets a fresh notification id and PendingIntent request code, and the first one
	 * posted is 8752. Because the field is static and in memory, it starts again at 8751 whenever
	 * the process restarts.
	 */
	private static int notificationId = 8751;

	/**
	 * Settings shared by every show method. The keys are "priority", "visibillity" and "argb"
	 * (boxed Integers), "appName" (String), "smallIcon" (Integer resource id) and "large_icon"
	 * (Bitmap). Readers cast and unbox these entries directly, so the keys written here must match
	 * the keys read below exactly.
	 */
	private static Map<String, Object> notificationSettings = new HashMap<String, Object>();

	/**
	 * Each call overwrites priority, visibility, color and small icon. "large_icon" is written
	 * only when a bitmap is actually resolved, so a bitmap from an earlier call stays in place if
	 * a later lookup returns null.
	 */
	protected static void loadDefaults(final Context context) {
		notificationSettings.put("priority", PushSettings.getPushPriority(context));
		notificationSettings.put("visibillity", PushSettings.getPushVisibility(context));
		notificationSettings.put("argb",PushSettings.getPushArgb(context));

		String smallIconName = PushSettings.getSmallIconName(context);
		int smallIcon = 0;

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInformation = null;
		try {
			// Flag 0 asks for no extra metadata; only label and icon fields are read below. A
			// lookup failure is only printed.
			applicationInformation = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int labelRes = applicationInformation.labelRes;

		if(applicationInformation != null) {
			String appName = null;
			// A labelRes of 0 means the manifest label is a literal string or missing, so the
			// package manager's label is used: nonLocalizedLabel, or else a name of the app.
			if(labelRes == 0) {
				appName = packageManager.getApplicationLabel(applicationInformation).toString();
			}else {
				appName = context.getString(labelRes);
			}
			// The app name becomes the fallback title whenever a push supplies no usable title.
			notificationSettings.put("appName", appName);
		}

		if(!AdBrixUtils.isNullOrEmpty(smallIconName)) {
			// getIdentifier returns 0 when this package has no drawable with that name. That 0
			// sends the code to the launcher-icon branch below. For example, a configured name
			// "ic_push" that exists yields a positive id and is kept.
			smallIcon = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
		}

		if(smallIcon > 0) {
			Log.d("Adbrix_QA", "A custom small icon is set");
		}else {
			Log.d("Adbrix_QA", "A default small icon is set");
			// Falls back to the application icon declared in the manifest, so the builder still
			// gets a small icon, which Android needs to show a notification.
			smallIcon = applicationInformation.icon;
		}
		notificationSettings.put("smallIcon", smallIcon);

		if(PushSettings.getLargeIconName(context) != null) {
			Bitmap largeIcon;
			// Resolves the configured name to a bitmap from the app's own resources. Only a
			// non-null result is stored for later use as the default large icon.
			largeIcon = PushUtils.getImageResourceByName(context, PushSettings.getLargeIconName(context));
			Log.d("Adbrix_QA", "large icon name : "+PushSettings.getLargeIconName(context));
			if(largeIcon != null) {
				notificationSettings.put("large_icon", largeIcon);
			}else {
				Log.d("Adbrix_QA", "Custom large icon is set!");
			}

		}
	}

	/**
	 * Handles a remote message whose whole payload is a JSON string under the "abx:gf:fcm" bundle
	 * key. Without that key it only logs a warning. Parsing, filtering, image downloads and
	 * posting all happen inside a Runnable on the HTTP thread, so this method returns immediately.
	 */
	protected static void sendRemoteNotification(final Context context, final Bundle bundle) {
		// abx:gf:fcm

		if(bundle.getString("abx:gf:fcm") != null) {
			AbxController.getInstance().runOnHttpThread(new Runnable() {
				
				@Override
				public void run() {
					AbxLogger.log(context, "Adbrix_QA", "Remote Notification Arrived ! ", Log.VERBOSE, true);

					PendingIntent pendingIntent = null;
					NotificationCompat.Builder builder = null;

					Intent intent;
					try {
						// The tap target is a broadcast to AbxPushReceiver with the remote-open
						// action. The raw payload is attached further down, so the receiver can
						// read campaign data when the user taps.
						intent = new Intent(AbxController.getInstance().getContext(), AbxPushReceiver.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setAction("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED");
						Bundle extras = new Bundle();

						String notificationDataField = bundle.getString("abx:gf:fcm");
						JSONObject notificationData = null;
						try {
							// A payload that is not valid JSON is dropped without any
							// notification.
							notificationData = new JSONObject(notificationDataField);
						} catch(Exception e) {
							Log.e("Adbrix_QA", "ERROR::Can't create JSON Object from received data");
							return;
						}


						// An empty string means "not supplied" for each text field. Later checks
						// use isNullOrEmpty to decide on fallbacks and on which style to apply.
						String title = "";
						String body = "";
						String img = "";
						String largeIcon = "";
						String bigTextTitle = "";
						String bigTextBody = "";
						String summaryText = "";
						String campaignId = "";
						String stepId = "";
						String cycleTime = "";
						// Becomes both the notify id and the PendingIntent request code. It stays
						// 0 when the payload has no "notification_id".
						int pushNotificationId = 0;
						int campaignRevisionNo = -1;

						boolean impactVibrate = true;
						boolean impactSound = true;
						Bitmap imgBitmap = null;

						/* Values */
						if(PushUtils.hasValidValue(notificationData, "abx:gf:campaign_id")) {
							campaignId = notificationData.getString("abx:gf:campaign_id");
						}
						if(PushUtils.hasValidValue(notificationData, "abx:gf:step_id")) {
							stepId = notificationData.getString("abx:gf:step_id");
						}
						if(PushUtils.hasValidValue(notificationData, "abx:gf:campaign_revision_no")) {
							campaignRevisionNo = notificationData.getInt("abx:gf:campaign_revision_no");
						}
						if(PushUtils.hasValidValue(notificationData, "abx:gf:cycle_time")) {
							cycleTime = notificationData.getString("abx:gf:cycle_time");
						}

						if(PushUtils.hasValidValue(notificationData, "notification_id")) {
							pushNotificationId = notificationData.getInt("notification_id");
						}

						// A true result is treated as "this id was already shown", and the push is
						// dropped before any building or downloading starts.
						boolean isDuplicate = AbxController.getInstance().markNotificationId(pushNotificationId);

						if(isDuplicate) {
							Log.d("Adbrix_QA", "Duplicated notification.. return");
							return;
						}

						new JSONObject().put("abx:gf:campaign_id", campaignId).put("abx:gf:step_id", stepId).put("abx:gf:campaign_revision_no", campaignRevisionNo).put("abx:gf:cycle_time", cycleTime);

						// Only an explicit boolean false suppresses the push, and only while
						// AbxController reports a pending first open. A missing value, an invalid
						// value or a non-boolean value lets it through.
						if(notificationData.has("gen_while_run")) {
							if(PushUtils.hasValidValue(notificationData, "gen_while_run")) {
								Object genWhileRun = notificationData.get("gen_while_run");
								if(genWhileRun instanceof Boolean) {
									if(notificationData.getBoolean("gen_while_run") == false) {
										if(AbxController.getInstance().hasPendingFirstOpen) {
											return;
										}
									}
								}
							}
						}

						if(notificationData.has("custom_alert")) {
							if(PushUtils.hasValidValue(notificationData, "custom_alert")) {
								Object alerts = notificationData.get("custom_alert");

								// Texts and images come only from a JSON object of per-language
								// alerts. If "custom_alert" has any other form, every text stays
								// empty and the title falls back to the app name.
								if(alerts instanceof JSONObject) {
									JSONObject localizedAlerts = (JSONObject)alerts;

									// Device language read from AbxController's device info. It is
									// used as the key into the localized alerts.
									String localLanguage = AbxController.getInstance().deviceInfo.getLanguage();
									
									Log.d("Adbrix_QA", "Notification setting default language : "+ localLanguage);

									JSONObject alert = null;

									// Full locale first, then the two-letter language, then the plain alert
									if(localizedAlerts.has(localLanguage)) {
										alert = localizedAlerts.getJSONObject(localLanguage);
									} else {
										// Second try uses only the first two characters. For
										// example, if the device value is "en-US" and only "en" is
										// a key, this branch picks it. The value must have at
										// least two characters for substring to work.
										if(localizedAlerts.has(localLanguage.substring(0, 2))) {
											alert = localizedAlerts.getJSONObject(localLanguage.substring(0, 2));
										} else {
											// Last fallback is a top-level "alert" object. If
											// there is no alert, or it is not a JSON object, the
											// whole push is dropped rather than shown with default
											// text.
											if(notificationData.has("alert")) {
												Object origAlert = notificationData.get("alert");

												if(origAlert == null) {
													return;
												} else {
													if(origAlert instanceof JSONObject) {
														alert = (JSONObject)origAlert;
													} else {
														return;
													}
												}
											} else {
												return;
											}
										}
									}

									// Each optional field is copied only if the key exists,
									// hasValidValue accepts it and the string is non-empty.
									// Otherwise it keeps its "" default.
									if(alert.has("title")) {
										if(PushUtils.hasValidValue(alert, "title")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("title"))) {
												title = alert.getString("title");
											}
										}
									}
									if(alert.has("body")) {
										if(PushUtils.hasValidValue(alert, "body")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("body"))) {
												body = alert.getString("body");
											}
										}


									}
									if(alert.has("big_text_title")) {
										if(PushUtils.hasValidValue(alert, "big_text_title")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("big_text_title"))) {
												bigTextTitle = alert.getString("big_text_title");
											}
										}


									}
									if(alert.has("big_text_body")) {
										if(PushUtils.hasValidValue(alert, "big_text_body")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("big_text_body"))) {
												bigTextBody = alert.getString("big_text_body");
											}
										}


									}
									if(alert.has("img")) {
										if(PushUtils.hasValidValue(alert, "img")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("img"))) {
												img = alert.getString("img");
											}
										}


									}
									if(alert.has("summary_text")) {
										if(PushUtils.hasValidValue(alert, "summary_text")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("summary_text"))) {
												summaryText = alert.getString("summary_text");
											}
										}


									}

									// A URL, downloaded later. When present it replaces the
									// default large icon from settings for this push.
									if(PushUtils.hasValidValue(alert, "large_icon")) {
										if(alert.has("large_icon")) {
											if(!AdBrixUtils.isNullOrEmpty(alert.getString("large_icon"))) {
												largeIcon = alert.getString("large_icon");
											}
										}


									}

								}
							}
						}

						/* Impact */

						if(notificationData.has("gen_vibe")) {
							Object vibe = notificationData.get("gen_vibe");
							if(vibe instanceof Boolean) {
								impactVibrate = (boolean) vibe;
							}
						}

						// Same rule as gen_vibe: a non-boolean value leaves sound on.
						if(notificationData.has("gen_sound")) {
							Object sound = notificationData.get("gen_sound");
							if(sound instanceof Boolean) {
								impactSound = (boolean)sound;
							}
						}


						int sdkVersion = android.os.Build.VERSION.SDK_INT;

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// On API 26 and later the builder needs a channel id. It must equal
							// the id that createNotificationChannel registers, or the post has no
							// matching channel.
							builder = new NotificationCompat.Builder(context, "com.igaworks.v2.core.pushservice");
						}else {
							builder = new NotificationCompat.Builder(AbxController.getInstance().getContext());
						}

						if(AdBrixUtils.isNullOrEmpty(title)) {
							// The app name stored by loadDefaults replaces a missing or empty
							// title.
							title = (String) notificationSettings.get("appName");
						}

						// These casts unbox map entries, so loadDefaults must have run in this
						// process first.
						builder.setContentTitle(title)
								.setContentText(body)
								.setSmallIcon((Integer) notificationSettings.get("smallIcon"))
								.setPriority((Integer)notificationSettings.get("priority"))
								.setVisibility((Integer)notificationSettings.get("visibillity"));

						// A per-push icon URL takes precedence. If its download returns null, no
						// large icon is set at all; the settings default is used only when the
						// push names no icon.
						if(!AdBrixUtils.isNullOrEmpty(largeIcon)) {
							Bitmap largeIconBitmap = PushUtils.downloadBitmap(largeIcon);

							if(largeIconBitmap != null) {
								builder.setLargeIcon(largeIconBitmap);
							}
						}else {
							if(notificationSettings.get("large_icon") != null) {
								builder.setLargeIcon((Bitmap)notificationSettings.get("large_icon"));
							}
						}

						if(sdkVersion>=Build.VERSION_CODES.LOLLIPOP) {
							// -1 is treated as "no brand color configured", and then no color is
							// set.
							if((Integer)notificationSettings.get("argb") != -1) {
								// Any exception from setColor is logged and swallowed, so the
								// notification is still posted without a color.
								try {
									builder.setColor((Integer)notificationSettings.get("argb"));
									Log.d("Adbrix_QA", "Use custom brand color. Color code: "+Integer.toHexString((Integer)notificationSettings.get("argb")));
								}catch(Exception e) {
									Log.e("Adbrix_QA", "android-suport-v4 issue: "+e.getMessage());
									e.printStackTrace();
								}
							}
						}

						// A download that fails leaves imgBitmap null. That null switches the
						// style choice below to big text.
						if(!AdBrixUtils.isNullOrEmpty(img)) {
							imgBitmap = PushUtils.downloadBitmap(img);
						}

						// A picture wins over big text. For example, if img is set but the
						// download fails and big_text_body is "Hello", the notification uses
						// BigTextStyle. If there is no picture and no big body, no style is set.
						if(imgBitmap != null) {
							NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

							if(!AdBrixUtils.isNullOrEmpty(bigTextTitle)) {
								bigPictureStyle.setBigContentTitle(bigTextTitle);

							}else {
								// The expanded picture view uses the big title if given, otherwise
								// the regular title, so the expanded header is never empty.
								bigPictureStyle.setBigContentTitle(title);
							}
							if(!AdBrixUtils.isNullOrEmpty(summaryText)) {
								bigPictureStyle.setSummaryText(summaryText);
							}
							bigPictureStyle.bigPicture(imgBitmap);
							builder.setStyle(bigPictureStyle);
						}else {
							if(!AdBrixUtils.isNullOrEmpty(bigTextBody)) {
								NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

								// The big body goes through parseHtml so markup in the payload is
								// rendered; the collapsed title and body above are set as plain
								// strings.
								bigTextStyle.bigText(PushUtils.parseHtml(bigTextBody));

								if(!AdBrixUtils.isNullOrEmpty(bigTextTitle) ) {
									bigTextStyle.setBigContentTitle(bigTextTitle);
								}

								if(!AdBrixUtils.isNullOrEmpty(summaryText)) {
									bigTextStyle.setSummaryText(summaryText);
								}

								builder.setStyle(bigTextStyle);
							}
						}

						// The receiver gets the original JSON string unchanged, so any payload
						// field is available on tap without being copied out here.
						extras.putString("remote_push_data", notificationDataField);

						intent.putExtras(extras);
						// The request code is pushNotificationId, and FLAG_CANCEL_CURRENT means a
						// later push with the same id replaces the extras of the earlier intent.
						pendingIntent = PendingIntent.getBroadcast(AbxController.getInstance().getContext(), pushNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						builder.setContentIntent(pendingIntent);
						Notification notification = builder.build();

						// Auto-cancel removes the notification when the user taps it. The defaults
						// are added to the built Notification; on API 26 and later the channel's
						// own sound and vibration settings govern instead.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;

						if(impactSound) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}

						if(impactVibrate) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}

						// Runs right before posting so the channel exists on first use.
						createNotificationChannel(context);
						NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
						// Posting again with an id that is still shown replaces that notification
						// instead of adding a second one.
						notificationManagerCompat.notify(pushNotificationId, notification);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}else {
			AbxLogger.log(context, "Adbrix_QA", "ERROR::Can't send push : There is no information of PUSH notification.", Log.WARN, true);
		}
	}

	/**
	 * Shows a locally scheduled big-text push on the caller's thread, because nothing is
	 * downloaded. The properties arrive as serialized bytes under "bigTextPushProperties".
	 */
	protected static void showBigTextNotification(final Context context, final Bundle bundle) {
		// "alwaysIsShown" defaults to true when absent. Only an explicit false suppresses the
		// push, and only while a first open is pending.
		if(bundle.getBoolean("alwaysIsShown", true)) {

		}else {
			if(AbxController.getInstance().hasPendingFirstOpen) {
				return;
			}
		}

		PendingIntent pendingIntent = null;
		NotificationCompat.Builder builder = null;
		// Anything other than a BigTextPushProperties instance, including a failed deserialize
		// that returns null, stops the method without a notification.
		Object propertiesObj = PushUtils.deserializeObject(bundle.getByteArray("bigTextPushProperties"));
		AdBrixRm.BigTextPushProperties pushProperties = null;
		if(propertiesObj != null) {
			if(propertiesObj instanceof AdBrixRm.BigTextPushProperties) {
				pushProperties = (AdBrixRm.BigTextPushProperties)propertiesObj;
			}else {
				Log.d("Adbrix_QA", "ERROR :: Properties of notification = null");
				return;
			}
		}else {
			Log.d("Adbrix_QA", "ERROR :: Properties of notification = null");
			return;
		}

		Intent intent;

		String bigContentTitle = pushProperties.getBigContentTitle();
		String bigText = pushProperties.getBigText();
		String summaryText = pushProperties.getSummaryText();
		String contentText = pushProperties.getContentText();
		String title = pushProperties.getTitle();
		// The event id serves both as the notify id and as the request code. Showing the same
		// event again replaces both the notification and its PendingIntent.
		int evtId = pushProperties.getEventId();

		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if(AdBrixUtils.isNullOrEmpty(title)) {
			title = (String) notificationSettings.get("appName");
		}
		int settingsSmallIcon = (Integer) notificationSettings.get("smallIcon");
		Bitmap settingsLargeIcon = (Bitmap) notificationSettings.get("large_icon");
		int argb = (Integer) notificationSettings.get("argb");

		if(sdkVersion >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, "com.igaworks.v2.core.pushservice");
		}else {
			builder = new NotificationCompat.Builder(AbxController.getInstance().getContext());
		}

		// Title and content text are rendered from HTML here with Html.fromHtml. The style texts
		// below go through PushUtils.parseHtml.
		builder.setSmallIcon(settingsSmallIcon)
				.setContentTitle(Html.fromHtml(title))
				.setContentText(Html.fromHtml(contentText))
				.setPriority((Integer)notificationSettings.get("priority"))
				.setVisibility((Integer)notificationSettings.get("visibillity"));

		if(settingsLargeIcon != null) {
			builder.setLargeIcon(settingsLargeIcon);
		}

		if(sdkVersion>=Build.VERSION_CODES.LOLLIPOP) {
			if(argb != -1) {
				try {
					builder.setColor(argb);
					Log.d("Adbrix_QA", "Use custom brand color. Color code: "+Integer.toHexString(argb));
				}catch(Exception e) {
					Log.e("Adbrix_QA", "android-suport-v4 issue: "+e.getMessage());
					e.printStackTrace();
				}
			}
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		// Big text is set only when provided. The expanded title falls back to the regular title,
		// which itself fell back to the app name.
		if(!AdBrixUtils.isNullOrEmpty(bigText)) {
			bigTextStyle.bigText(PushUtils.parseHtml(bigText));
		}

		if(!AdBrixUtils.isNullOrEmpty(bigContentTitle)) {
			bigTextStyle.setBigContentTitle(PushUtils.parseHtml(bigContentTitle));
		}else {
			bigTextStyle.setBigContentTitle(PushUtils.parseHtml(title));
		}

		if(!AdBrixUtils.isNullOrEmpty(summaryText)) {
			bigTextStyle.setSummaryText(PushUtils.parseHtml(summaryText));
		}

		builder.setStyle(bigTextStyle);

		Bundle extras = new Bundle();
		// The whole properties object is serialized into the tap broadcast, tagged with the
		// local-open action, so the receiver can tell local pushes from remote ones.
		extras.putSerializable("pushProperties", pushProperties);
		intent = new Intent(AbxController.getInstance().getContext(), AbxPushReceiver.class);
		intent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
		intent.putExtras(extras);
		pendingIntent = PendingIntent.getBroadcast(AbxController.getInstance().getContext(), evtId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Sound and vibration are always requested for local pushes; there are no per-push
		// switches like the remote path's gen_sound and gen_vibe.
		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		createNotificationChannel(context);
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		notificationManagerCompat.notify(evtId, notification);

	}

	/**
	 * Shows a locally scheduled big-picture push. Everything runs on the HTTP thread because the
	 * picture may have to be downloaded.
	 */
	protected static void showBigPictureNotification(final Context context, final Bundle bundle) {
		AbxController.getInstance().runOnHttpThread(new Runnable() {
			@Override
			public void run() {
				if(bundle.getBoolean("alwaysIsShown", true)) {

				}else {
					if(AbxController.getInstance().hasPendingFirstOpen) {
						return;
					}										
				}

				PendingIntent pendingIntent = null;
				NotificationCompat.Builder builder = null;
				// The same deserialize-and-type-check gate as the big-text path, reading the
				// "bigPicturePushProperties" key.
				Object propertiesObj = PushUtils.deserializeObject(bundle.getByteArray("bigPicturePushProperties"));

				AdBrixRm.BigPicturePushProperties pushProperties = null;

				if(propertiesObj != null) {
					if(propertiesObj instanceof AdBrixRm.BigPicturePushProperties) {
						pushProperties = (AdBrixRm.BigPicturePushProperties)propertiesObj;
					}else {
						Log.d("Adbrix_QA", "ERROR :: Properties of notification = null");
						return;
					}
				}else {
					Log.d("Adbrix_QA", "ERROR :: Properties of notification = null");
					return;
				}

				Intent intent;

				String contentText = pushProperties.getContentText();
				String bigContentTitle = pushProperties.getBigContentTitle();
				String summaryText = pushProperties.getSummaryText();
				String bigPictureUrl = pushProperties.getBigPictureUrl();
				int evtId = pushProperties.getEventId();
				int pushResourceId = pushProperties.getResourceId();
				String title = pushProperties.getTitle();
				if(AdBrixUtils.isNullOrEmpty(title)) {
					title = (String) notificationSettings.get("appName");
				}

				Bitmap imgBitmap = null;


				// A non-zero bundled resource id wins over the URL. The URL branch calls isEmpty,
				// so bigPictureUrl must be non-null whenever the resource id is 0. With id 0 and
				// URL "", no image is loaded.
				if(pushResourceId !=0) {
					imgBitmap = PushUtils.getImageResourceById(context, pushResourceId);
				}else if(!bigPictureUrl.isEmpty()) {
					imgBitmap = PushUtils.downloadBitmap(bigPictureUrl);
				}

				int argb = (Integer) notificationSettings.get("argb");
				int settingsSmallIcon = (Integer) notificationSettings.get("smallIcon");
				Bitmap settingsLargeIcon = (Bitmap) notificationSettings.get("large_icon");

				// Created before building here. Only its position before notify matters.
				createNotificationChannel(context);

				int sdkVersion = android.os.Build.VERSION.SDK_INT;
				if(sdkVersion >= Build.VERSION_CODES.O) {
					builder = new NotificationCompat.Builder(context, "com.igaworks.v2.core.pushservice");
				}else {
					builder = new NotificationCompat.Builder(AbxController.getInstance().getContext());
				}

				builder.setSmallIcon(settingsSmallIcon)
						.setContentTitle(PushUtils.parseHtml(title))
						.setContentText(PushUtils.parseHtml(contentText))
						.setPriority((Integer)notificationSettings.get("priority"))
						.setVisibility((Integer)notificationSettings.get("visibillity"));
				if(settingsLargeIcon != null) {
					builder.setLargeIcon(settingsLargeIcon);
				}

				if(sdkVersion>=Build.VERSION_CODES.LOLLIPOP) {
					if(argb != -1) {
						try {
							builder.setColor(argb);
							Log.d("Adbrix_QA", "Use custom brand color. Color code: "+Integer.toHexString(argb));
						}catch(Exception e) {
							Log.e("Adbirx_QA", "android-suport-v4 issue: "+e.getMessage());
							e.printStackTrace();
						}
					}
				}

				// The style is BigPicture even when no bitmap was obtained; the picture is simply
				// left unset.
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

				if(imgBitmap != null) {
					bigPictureStyle.bigPicture(imgBitmap);
				}

				if(!AdBrixUtils.isNullOrEmpty(bigContentTitle)) {
					bigPictureStyle.setBigContentTitle(PushUtils.parseHtml(bigContentTitle));
				}else {
					bigPictureStyle.setBigContentTitle(PushUtils.parseHtml(title));
				}
				if(!AdBrixUtils.isNullOrEmpty(summaryText)) {
					bigPictureStyle.setSummaryText(PushUtils.parseHtml(summaryText));
				}

				builder.setStyle(bigPictureStyle);

				Bundle extras = new Bundle();
				// Same receiver contract as the big-text path: serialized properties under
				// "pushProperties" and the local-open action.
				extras.putSerializable("pushProperties", pushProperties);
				intent = new Intent(AbxController.getInstance().getContext(), AbxPushReceiver.class);
				intent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
				intent.putExtras(extras);
				pendingIntent = PendingIntent.getBroadcast(AbxController.getInstance().getContext(), evtId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				notification.defaults |= Notification.DEFAULT_SOUND;

				notification.defaults |= Notification.DEFAULT_VIBRATE;

				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
				notificationManagerCompat.notify(evtId, notification);

			}

		});

	}

	/**
	 * Adds one action per entry of buttonSet, using the entry's "title" as the label. Each action
	 * fires a broadcast, and the builder passed in is returned after all entries are processed.
	 */
	private static NotificationCompat.Builder addActionButtons(Context context, NotificationCompat.Builder builder, JSONArray buttonSet) {
		for(int i=0; i<buttonSet.length(); i++) {
			try {
				// A JSONException on one entry skips just that button, for example when
				// "buttonImg" is missing. The loop continues with the next index.
				JSONObject buttonObj = (JSONObject) buttonSet.get(i);
				String buttonName = "";
				String deeplink = "";

				if(buttonObj.has("title")) {
					if(buttonObj.getString("title") != null) {
						buttonName = buttonObj.getString("title");
					}
				}

				if(buttonObj.has("buttonDeepLinkUrl")) {
					if(buttonObj.getString("buttonDeepLinkUrl") != null) {
						deeplink = buttonObj.getString("buttonDeepLinkUrl");
					}
				}

				PackageManager pm = context.getPackageManager();
				// By default the button reopens the app via its launch intent. A non-empty deep
				// link replaces it with a broadcast to AbxPushReceiver that carries the URL under
				// "buttonDeepLinkUrl".
				Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());

				if(!AdBrixUtils.isNullOrEmpty(deeplink)) {
					launchIntent = new Intent(context, AbxPushReceiver.class);
					Bundle bundle = new Bundle();
					bundle.putString("buttonDeepLinkUrl", deeplink);
					launchIntent.putExtras(bundle);
					AbxLogger.log(context, "Adbrix_QA", "Forwarding to specific URL using browser : " + Uri.parse(deeplink), Log.VERBOSE, false);
				}

				launchIntent.setAction("com.igaworks.v2.core.pushServiceImplement.PUSH_BUTTON_CLICKED");

				// The button's index is the request code, which keeps buttons of one notification
				// apart as separate PendingIntents.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, launchIntent, 0);

				Bitmap icon = PushUtils.downloadBitmap(buttonObj.getString("buttonImg"));


				ImageView imageView = new ImageView(context);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					imageView.setId(View.generateViewId());
				}
				else {
					imageView.setId((int)(Math.random() * 10000));
				}
				imageView.setImageBitmap(icon);

				builder.addAction(imageView.getId(), buttonName, pendingIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return builder;
	}

	/**
	 * Replaces every notification this app has posted with one inbox-style summary listing stored
	 * pushes. Tapping the summary launches the app's main activity directly, not through the
	 * receiver.
	 */
	protected static void showInboxNotification(final Context context) {
		NotificationCompat.Builder builder = null;

		// Clears all of the app's notifications, remote and local alike, so only the summary
		// remains. A failure here is printed and the summary is still posted.
		try {
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}catch(Exception e) {
			e.printStackTrace();
		}

		// Each stored entry is read for its "title" or "content" string in the loop below.
		JSONArray notifications = PushSettings.loadNotifications(1);

		String stackingContentTitle = PushSettings.getStackingContentTitle(context);
		String stackingContentText = PushSettings.getStackingContentText(context);
		String stackingBigContentTitle = PushSettings.getStackingBigContentTitle(context);
		String stackingSummaryText = PushSettings.getStackingSummaryText(context);
		// Selects which stored field becomes each inbox line: the title when true, the content
		// otherwise.
		boolean useTitle = PushSettings.isUseTitleForStacking(context);
		Bitmap settingsLargeIcon = (Bitmap) notificationSettings.get("large_icon");
		int settingsSmallIcon = (Integer) notificationSettings.get("smallIcon");
		int argb = (Integer) notificationSettings.get("argb");

		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if(sdkVersion >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, "com.igaworks.v2.core.pushservice");
		}else {
			builder = new NotificationCompat.Builder(AbxController.getInstance().getContext());
		}
		builder.setSmallIcon(settingsSmallIcon)
				.setPriority((Integer)notificationSettings.get("priority"))
				.setVisibility((Integer)notificationSettings.get("visibillity"));
		if(settingsLargeIcon != null) {
			builder.setLargeIcon(settingsLargeIcon);
		}
		if(sdkVersion>=Build.VERSION_CODES.LOLLIPOP) {
			if(argb != -1) {
				try {
					builder.setColor(argb);
					Log.d("Adbrix_QA", "Use custom brand color. Color code: "+Integer.toHexString(argb));
				}catch(Exception e) {
					Log.e("Adbirx_QA", "android-suport-v4 issue: "+e.getMessage());
					e.printStackTrace();
				}
			}
		}


		// Collapsed title: the configured stacking title is used as given, otherwise the app name
		// rendered as HTML.
		if(!AdBrixUtils.isNullOrEmpty(stackingContentTitle)) {
			builder.setContentTitle(stackingContentTitle);
		}else {
			builder.setContentTitle(PushUtils.parseHtml((String) notificationSettings.get("appName")));
		}

		if(!AdBrixUtils.isNullOrEmpty(stackingContentText)) {
			builder.setContentText(PushUtils.parseHtml(stackingContentText));
		}else {
			builder.setContentText("");
		}

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		// Expanded title cascades through the stacking big title, then the stacking title, then
		// the app name.
		if(!AdBrixUtils.isNullOrEmpty(stackingBigContentTitle)) {
			inboxStyle.setBigContentTitle(PushUtils.parseHtml(stackingBigContentTitle));
		}else {

			if(!AdBrixUtils.isNullOrEmpty(stackingContentTitle)) {
				inboxStyle.setBigContentTitle(PushUtils.parseHtml(stackingContentTitle));
			}else {
				inboxStyle.setBigContentTitle(PushUtils.parseHtml((String) notificationSettings.get("appName")));
			}
		}

		// A JSONException ends the loop, so entries after a bad one are skipped. The break check
		// runs after each added line. For example, with 10 stored entries the lines for indices 0
		// through 5 are added and the loop stops after index 5, giving six lines.
		for(int i=0; i<notifications.length(); i++) {
			try {
				if(useTitle) {
					inboxStyle.addLine(PushUtils.parseHtml(notifications.getJSONObject(i).getString("title")));
				}else {
					inboxStyle.addLine(PushUtils.parseHtml(notifications.getJSONObject(i).getString("content")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

			if(i>4) {
				break;
			}
		}

		if(!AdBrixUtils.isNullOrEmpty(stackingSummaryText)) {
			inboxStyle.setSummaryText(stackingSummaryText);
		}

		builder.setStyle(inboxStyle);

		// Incremented before use, so each summary gets a new notify id and request code.
		notificationId++;

		Intent intent = null;
		PackageManager pm = context.getPackageManager();
		// The app needs a launcher activity; setFlags below is called on this result directly.
		intent = pm.getLaunchIntentForPackage(context.getPackageName());

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// getActivity opens the launcher activity with CLEAR_TOP and SINGLE_TOP.
		// FLAG_CANCEL_CURRENT combined with the fresh request code keeps earlier summaries'
		// intents from being reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(AbxController.getInstance().getContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		createNotificationChannel(context);
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		notificationManagerCompat.notify(notificationId, notification);
	}
	/**
	 * Registers the single channel that every builder on API 26 and later posts to, and does
	 * nothing below API 26. Calling it before every post is cheap to repeat. For an existing id,
	 * the system keeps any settings the user has changed and only updates name and description.
	 */
	private static void createNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Log.d("Adbrix_QA", "createNotificationChannel: not supported ");
			return;
		}
		NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String name = PushSettings.getNotificationChannelName();
		String description = PushSettings.getNotificationChannelDescription();
		
		// Empty or missing configured values fall back to fixed defaults, so the channel always
		// has a non-empty name.
		if (AdBrixUtils.isNullOrEmpty(name)) name = "adbrix_notification_v2_channel";
		if (AdBrixUtils.isNullOrEmpty(description)) description = "Default Channel Notification";

		// The id must equal the string passed to every NotificationCompat.Builder in this class.
		// Importance is default, and lights and vibration are enabled on the channel itself.
		NotificationChannel notificationChannel = new NotificationChannel("com.igaworks.v2.core.pushservice", name, NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setDescription(description);
		notificationChannel.enableLights(true);
		notificationChannel.enableVibration(true);

		notificationManager.createNotificationChannel(notificationChannel);
	}
}
