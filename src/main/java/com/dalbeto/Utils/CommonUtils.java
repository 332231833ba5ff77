/*
 * Static helpers for device info, sharing, store and feedback intents, call-history cleanup, view
 * animations, the recording switch and circular bitmaps. The two cleanData overloads walk a list
 * of HistoryVo entries from last to first, remove the matching entries, delete each removed
 * entry's audio file, and then write the remaining list as JSON to MainActivity.preferences under
 * "CallDetailsPro". isCallRecordingOn and setCallRecordingStatus use the same static preferences
 * object, creating it from the "CallRecordingPro" file when it is still null. Both animation
 * helpers run for ANIMATION_DURATION milliseconds.
 */
package com.dalbeto.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dalbeto.callrecorder.R;
import com.dalbeto.callrecorder.activity.MainActivity;
import com.dalbeto.callrecorder.service.MyCallRecordingService;
import com.dalbeto.log.CustomLogHandler;
import com.dalbeto.vo.HistoryVo;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {
    /**
     * Length in milliseconds of both the open and the close scale animation.
     */
    public static final int ANIMATION_DURATION = 400;
    /**
     * This function returns the device name.
     *
     * @return manufacturer and model, or an empty string on failure
     */
    public static String getDeviceName() {
        String deviceName = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The check is case-sensitive, so a model that already carries the manufacturer prefix
            // is not doubled. For example, manufacturer "M" with model "M 5" gives "M 5", while
            // model "Z" gives "M Z".
            if (model.startsWith(manufacturer)) {
                deviceName = model;
            } else {
                deviceName = manufacturer + " " + model;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceName;

    }

    /**
     * Shares a text with the app's package name.
     */
    public static void shareApplication(AppCompatActivity appCompatActivity) {
        String appPackageName = appCompatActivity.getPackageName();
        // The localized share text is formatted with the app name, and the package name is
        // appended after it, so the receiver can identify the app from the text alone.
        String shareString = String.format(appCompatActivity.getString(R.string.str_shareString), appCompatActivity.getString(R.string.app_name)) + appPackageName;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        sendIntent.setType("text/plain");
        appCompatActivity.startActivity(sendIntent);
    }

    /**
     * Opens the app's store page, falling back to the web page.
     */
    public static void rateThisApp(AppCompatActivity appCompatActivity) {
        String appPackageName = appCompatActivity.getPackageName();
        try {
            // The store's own scheme is tried first; if no installed activity handles it,
            // startActivity throws ActivityNotFoundException and the web page for the same package
            // is opened instead.
            appCompatActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            appCompatActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Opens Gmail to send feedback about the app.
     */
    public static void openEmailIntent(AppCompatActivity appCompatActivity) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            final PackageManager pm = appCompatActivity.getPackageManager();
            // This lists every activity that accepts a text/html ACTION_SEND, and the loop keeps
            // the first one from the targeted mail package that has a non-empty class name.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            String className = null;
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                    className = info.activityInfo.name;
                    if (className != null && !className.isEmpty()) {
                        break;
                    }
                }
            }
            // The intent is pinned to that exact activity, so no app chooser is shown. Any
            // exception on this path, such as a missing package, is only logged by the catch
            // below.
            emailIntent.setClassName("com.google.android.gm", className);

            PackageInfo pInfo = appCompatActivity.getPackageManager().getPackageInfo(appCompatActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            emailIntent.setData(Uri.parse("feedback@example.com"));
            // The subject is built as the feedback string, the app name and the installed
            // versionName separated by spaces, for example "Feedback App 1.2".
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, appCompatActivity.getString(R.string.feedback) + " "
                    + appCompatActivity.getString(R.string.app_name) + " " + version);
            appCompatActivity.startActivity(emailIntent);
        } catch (Exception e) {
            CustomLogHandler.printErrorlog(e);
        }

    }

    /**
     * Removes entries older than the selected retention option, deletes their
     * recordings and saves the remaining list.
     */
    public static void cleanData(String currValue, ArrayList<HistoryVo> historyVosDetails) {

        try {
            // The loop runs backwards so that remove(i) only shifts entries that have already been
            // checked. A forward loop would skip the element after each removal.
            for (int i = historyVosDetails.size() - 1; i >= 0; i--) {

                Calendar callCalendar = Calendar.getInstance();
                Calendar currentCalendar = Calendar.getInstance();
                Date callDate = MyCallRecordingService.DATE_FORMAT.parse(historyVosDetails.get(i).getCallDateTime());
                Date currentDate = currentCalendar.getTime();
                callCalendar.setTime(callDate);
                currentCalendar.setTime(currentDate);

                // The call time minus the current time is negative for past calls. Dividing by the
                // milliseconds in a day truncates toward zero, so a call made 47 hours ago gives
                // -1.96, which becomes -1 day.
                long timeInMillis = callCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                long diffInDays = (timeInMillis) / (1000 * 60 * 60 * 24);

                // Each retention option sets an age limit in whole days: "6" is 1 day, "2" is 2,
                // "3" is 7, "4" is 14 and "5" is 30. Any other value removes nothing, but the list
                // is still saved.
                if (currValue.equals("2")) {
                    // Because of the truncation above, a call has to be at least a full 48 hours
                    // old to reach -2.
                    if (diffInDays <= -2) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            // The entry is removed before its file is touched, so if the file
                            // deletion throws, the entry is still dropped from the list and the
                            // loop continues.
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                // A missing file is ignored, and the boolean result of delete() is
                                // not checked.
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (currValue.equals("3")) {
                    if (diffInDays <= -7) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (currValue.equals("4")) {
                    if (diffInDays <= -14) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (currValue.equals("5")) {
                    if (diffInDays <= -30) {

                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (currValue.equals("6")) {
                    if (diffInDays <= -1) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();

                                }
                            }
                        } catch (Exception e) {
                            CustomLogHandler.printErrorlog(e);
                        }

                    }
                }

            }
            // The whole list is saved, even when nothing was removed. If parsing a date or
            // anything else in the loop throws, control jumps to the outer catch and nothing is
            // saved.
            Gson gson = new Gson();
            String data = gson.toJson(historyVosDetails);
            // This requires MainActivity.preferences to be set already, because this method does
            // not create it the way isCallRecordingOn does. A null value ends in the outer catch,
            // and nothing is written.
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putString("CallDetailsPro", data);
            // commit() writes synchronously on the calling thread.
            editor.commit();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the entries belonging to the given tab (0 all, 1 outgoing,
     * 2 incoming, 3 favourites), deletes their recordings and saves the rest.
     */
    public static void cleanData(int where, ArrayList<HistoryVo> historyVosDetails) {

        try {
            // Iterating from the end keeps the remaining indices valid while entries are removed,
            // as in the overload above.
            for (int i = historyVosDetails.size() - 1; i >= 0; i--) {

                // A tab value of 0 removes every entry and its recording, leaving an empty JSON
                // array to be saved.
                if (where == 0) {

                    try {

                        String recordingPath = historyVosDetails.get(i).getRecordingPath();
                        historyVosDetails.remove(i);
                        if (!TextUtils.isEmpty(recordingPath)) {
                            File audioFile = new File(recordingPath);
                            if (audioFile != null && audioFile.exists()) {
                                audioFile.delete();
                            }
                        }

                    } catch (Exception e) {
                        CustomLogHandler.printErrorlog(e);
                    }


                } else if (where == 1) {
                    // Tab 1 removes entries where isIncoming() is false.
                    if (!historyVosDetails.get(i).isIncoming()) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            CustomLogHandler.printErrorlog(e);
                        }
                    }
                } else if (where == 2) {
                    if (historyVosDetails.get(i).isIncoming()) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            CustomLogHandler.printErrorlog(e);
                        }

                    }
                } else if (where == 3) {
                    // Tab 3 removes favourites regardless of whether they are incoming. A where
                    // value outside 0 to 3 removes nothing, and the list is saved unchanged.
                    if (historyVosDetails.get(i).isFavourite()) {
                        try {

                            String recordingPath = historyVosDetails.get(i).getRecordingPath();
                            historyVosDetails.remove(i);
                            if (!TextUtils.isEmpty(recordingPath)) {
                                File audioFile = new File(recordingPath);
                                if (audioFile != null && audioFile.exists()) {
                                    audioFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            CustomLogHandler.printErrorlog(e);
                        }

                    }
                }
            }
            Gson gson = new Gson();
            String data = gson.toJson(historyVosDetails);
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putString("CallDetailsPro", data);
            editor.commit();
        } catch (ParseException e) {
            CustomLogHandler.printErrorlog(e);
        } catch (Exception e) {
            CustomLogHandler.printErrorlog(e);
        }
    }

    /*Shows the view and scales it in from the given pivot*/
    public static void startScaleAnimation(final View v, float pivotx, float pivoty) {
        // The view is made visible before the animation starts; otherwise the scale-in would run
        // on a hidden view.
        v.setVisibility(View.VISIBLE);
        // The pivot values are absolute pixel offsets within the view, and the view grows from
        // zero to full size around that point.
        ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1, 0f, 1, Animation.ABSOLUTE, pivotx, Animation.ABSOLUTE, pivoty);
        scaleAnim.setDuration(ANIMATION_DURATION);
        v.startAnimation(scaleAnim);
    }

    public static void startCloseScaleAnimation(final View v) {
        // The view shrinks toward its own current pivot. Visibility is not changed here and no
        // fill-after is set, so the view is drawn at full size again once the animation ends
        // unless the caller hides it.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0f, 1, 0f, Animation.ABSOLUTE, v.getPivotX(), Animation.ABSOLUTE, v.getPivotY());
        scaleAnim.setDuration(ANIMATION_DURATION);
        v.startAnimation(scaleAnim);
    }

    /**
     * The shared preferences object is created lazily here, so this method and the setter below
     * can run before MainActivity has set it.
     */
    public static boolean isCallRecordingOn(Context context) {
        if (MainActivity.preferences == null) {

            MainActivity.preferences = context.getSharedPreferences("CallRecordingPro", Context.MODE_PRIVATE);
        }
        // Recording counts as on by default when "recordingFlag" has never been written.
        return MainActivity.preferences.getBoolean("recordingFlag", true);
    }

    public static void setCallRecordingStatus(Context context, boolean flag) {
        if (MainActivity.preferences == null) {

            MainActivity.preferences = context.getSharedPreferences("CallRecordingPro", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = MainActivity.preferences.edit();
        editor.putBoolean("recordingFlag", flag);
        editor.commit();
    }

    /**
     * The result has the same size as the source, with everything outside the inscribed circle
     * left transparent by the ARGB_8888 config.
     */
    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // The circle is centred on the middle pixel and its radius is half the shorter side. For a
        // 100 by 60 bitmap, the centre is (49.5, 29.5) and the radius is 30, so the circle touches
        // the top and bottom edges.
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        // The source and destination rectangles are the same size, so the image is copied one to
        // one without scaling, and only the clipped circle is painted.
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        // The input bitmap is recycled, so callers must not draw or reuse it after this call; only
        // the returned bitmap is valid.
        scaleBitmapImage.recycle();
        return targetBitmap;
    }

}
