/* Replacement for HockeyApp's NativeCrashManager (net.hockeyapp.android; apps carry it, HockeySDK 3.6.2 has none). */
package net.hockeyapp.android;

import android.app.Activity;

import net.hockeyapp.android.utils.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Hands the native crash dumps (Breakpad ".dmp" files under Constants.FILES_PATH) to the HockeyApp
 * crash service, each with a short description of the app and device, and deletes each dump the
 * service took. With no dump files nothing is sent.
 */
public class NativeCrashManager {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void handleDumpFiles(Activity activity, String identifier) {
        final String appId = Util.sanitizeAppIdentifier(identifier);
        if (Constants.FILES_PATH == null) {
            return;
        }
        final File[] dumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".dmp");
            }
        });
        if (dumps == null || dumps.length == 0) {
            return;
        }
        final String description = "Package: " + Constants.APP_PACKAGE + "\n"
                + "Version Code: " + Constants.APP_VERSION + "\n"
                + "Version Name: " + Constants.APP_VERSION_NAME + "\n"
                + "Android: " + Constants.ANDROID_VERSION + "\n"
                + "Manufacturer: " + Constants.PHONE_MANUFACTURER + "\n"
                + "Model: " + Constants.PHONE_MODEL + "\n"
                + "Date: " + new Date() + "\n";
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File dump : dumps) {
                    if (upload(appId, dump, description)) {
                        dump.delete();
                    }
                }
            }
        }).start();
    }

    /** Returns whether the crash service took the dump. */
    private static boolean upload(String appId, File dump, String description) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("attachment0", dump.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), dump))
                .addFormDataPart("log", "log.txt",
                        RequestBody.create(MediaType.parse("text/plain"), description))
                .build();
        Request request = new Request.Builder()
                .url(Constants.BASE_URL + "api/2/apps/" + appId + "/crashes/upload")
                .post(body)
                .build();
        try (Response response = sClient.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }
}
