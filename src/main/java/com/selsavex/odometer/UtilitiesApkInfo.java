/*
 * Reads the running app's version name, version code and label from the PackageManager, falling
 * back to fixed values when the package lookup fails.
 */
package com.selsavex.odometer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class UtilitiesApkInfo {

    static final String TAG = "UTIL-APK";

    /**
     * Overwritten by every getApkVersionName call, so it holds the last value that method
     * returned.
     */
    static String appVersionName = "......";

    static String packageName = "......";

    public static String getApkVersionName(Context ctx){
        PackageManager packageManager = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        // Version Name:
        appVersionName = "not available";
        // On NameNotFoundException, the "not available" value set just above is returned instead.
        try {
            appVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }//end of method

    public static String getApkPackageName(Context ctx){

        // Returns a fixed literal and ignores ctx.
        Log.d(TAG, "Package:com.selsavex.odometer");
        return "com.selsavex.odometer";
    }//end of method
    public static String getApkAppName(Context ctx){
        PackageManager packageManager = ctx.getPackageManager();
        String app_name = ctx.getApplicationInfo().loadLabel(packageManager).toString();
        return app_name;
    }//end of method
    public static int getApkVersionCode(Context ctx){
        PackageManager packageManager = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        // Version Code:
        int appVersionCode = 0;
        // Returns 0 when the package lookup fails.
        try {
            appVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersionCode;
    }//end of method

}
