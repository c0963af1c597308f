/*
 * Static helpers for toasts, resources, permissions, network checks, dates, sizes and strings. Two
 * static fields hold shared state: setActivity stores an activity and setNetworkInfo stores the
 * latest network info, which NetworkStatusReceiver sets. The no-argument isInternetAvailable reads
 * these fields, so one of them must be set before it is called. Both isInternetAvailable variants
 * check the connection state first, then run a NetTask and wait for its result; an empty result or
 * any exception gives false. The permission checks collect every ungranted permission and ask for
 * all of them in one request under code 1000.
 */
package com.evronia.smilekidschoolbus.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member shown is static, so the stored activity and network info are shared by the whole
 * process rather than held per instance.
 */
public class AbsUtil extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions by both permission checks; the result arrives in
     * the given activity's onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1000;
    private static final String TAG = "AbsUtil";
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1001;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1002;
    private static final int MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN  = 1003;
    private static final int MY_PERMISSIONS_REQUEST_BLUETOOTH  = 1004;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1005;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1006;
    private static final int MY_PERMISSIONS_REQUEST_INTERNET = 1007;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_NETWORK_STATE = 1008;


    /**
     * Read only by the no-argument isInternetAvailable, and only when networkInfo is null.
     */
    private static Activity activity;
    /**
     * Latest network info from a connectivity broadcast; it may be null, and then the stored
     * activity's active network is used instead.
     */
    private static NetworkInfo networkInfo;


    public static void setActivity(Activity activity1) {
        activity = activity1;
    }

    public static Activity getActivity(){return activity;}

    /**
     * Posts the toast to the UI thread, so it can be called from a background thread as long as
     * the activity is not null.
     */
    public static void showShortToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }


    /**
     * Looks up the drawable by name in this package; for an unknown name getIdentifier returns 0
     * and getDrawable(0) throws Resources.NotFoundException.
     */
    public static Drawable setImageInDrawableFromString(Activity _context, String fName) {
        int resId = 0;
        String _fName = "drawable/" + fName;
        resId = _context.getResources().getIdentifier(_fName,null , _context.getPackageName());
        return _context.getResources().getDrawable(resId);
    }

    /**
     * Normalises missing text: null, the literal "null", "" and whitespace-only strings become "",
     * and any other value comes back untrimmed, e.g. " a " stays " a ".
     */
    public static String checkNull(String string) {
        if (string == null || string.equals("null")|| "".equals(string.trim())) {
            return "";
        }
        return string;
    }

    public static void setNetworkInfo(NetworkInfo networkInfo1) {
        networkInfo = networkInfo1;
    }

    /**
     * True when any active network exists; the method does not check whether that network has
     * finished connecting.
     */
    public static boolean isNetworkConnected(Activity _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null);

        return isConnected;
    }

    /**
     * Uses the stored networkInfo if present, otherwise the stored activity. If both are null, the
     * NullPointerException is caught and ip stays "", so the result is false.
     */
    public static boolean isInternetAvailable() {
        String ip = "";
        boolean isOk = true;
        try {
            String address =
                    "203.0.113.10";
            if(networkInfo==null){
                if (!isNetworkConnected(AbsUtil.getActivity())) {
                    isOk = false;
                    return isOk;
                }
            }else{
                if(!networkInfo.isConnected()){
                    isOk = false;
                    return isOk;
                }
            }
            // get() blocks the calling thread until doInBackground returns the host address, or ""
            // when resolution fails.
            ip = new NetTask().execute(address).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if("".equals(ip)||ip == null) isOk = false;
        return isOk;
    }
    /**
     * Returns true only when the mobile or Wi-Fi network reports CONNECTED; a missing network type
     * counts as not connected.
     */
    public static boolean checkInternet(Context _context) {
        ConnectivityManager connec = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only mobile and Wi-Fi networks count.
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            //we are connected to a network
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same flow as the no-argument version, but the connection check uses checkInternet on the
     * given context, so it does not depend on the static fields.
     */
    public static boolean isInternetAvailable(Context _context) {
        String ip = "";
        boolean isOk = true;
        try {
            String address =
                    "203.0.113.10";

            if (!checkInternet(_context)) {
                isOk = false;
                return isOk;
            }
            // Waits for the NetTask result; if the task fails or is interrupted, the exception is
            // caught and ip stays "", which makes the method return false.
            ip = new NetTask().execute(address).get();
            Log.d("AbsUtil",""+ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if("".equals(ip)||ip == null) isOk = false;
        return isOk;
    }
    /**
     * On API 23 and later, asks for READ_PHONE_STATE if it is not yet granted. Below that, the
     * method does nothing except log.
     */
    public static void checkPermissionsPhoneState(Activity _context) {
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "checkPermissions");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.READ_PHONE_STATE))
                        permissionsList.add("READ_PHONE_STATE");
                }


                // Requests only when something is missing, so the system dialog does not appear
                // once everything is granted.
                if (permissionsNeeded.size() > 0) {
                    Log.d(TAG, "perRequest" + " size = " + permissionsNeeded.size());
                    _context.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }


            }
        } else {
            Log.d(TAG, "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
        }
    }



    /**
     * Checks location, internet, camera and storage permissions one by one, and requests every
     * missing one together in a single call.
     */
    public static void checkPermissions(Activity _context) {
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "checkPermissions");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION))
                        permissionsList.add("GPS");
                }
                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.ACCESS_COARSE_LOCATION))
                        permissionsList.add("LOCATION");
                }

                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.INTERNET))
                        permissionsList.add("INTERNET");
                }
                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.CAMERA))
                        permissionsList.add("CAMERA");
                }
                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        permissionsList.add("WRITE_EXTERNAL_STORAGE");
                }
                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (addPermission(_context, permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE))
                        permissionsList.add("READ_EXTERNAL_STORAGE");
                }

                // All missing permissions go in one array, so the user sees one request sequence
                // and the activity gets one callback under code 1000.
                if (permissionsNeeded.size() > 0) {
                    Log.d(TAG, "perRequest" + " size = " + permissionsNeeded.size());
                    _context.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }



            } else {
                Log.d(TAG, "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
            }
        }
    }
    /**
     * Adds the permission to permissionsNeeded when it is not granted. Returns false in that case
     * unless a rationale should be shown; returns true when the permission is granted or the API
     * level is below 23.
     */
    private static boolean addPermission(Activity _context,List<String> permissionsNeeded, String permission) {
        Log.d(TAG, "1 permissionsNeeded.add("+permission+")");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "2 permissionsNeeded.add("+permission+")");
            if (_context.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "3 permissionsNeeded.add("+permission+")");
                permissionsNeeded.add(permission);
                // shouldShowRequestPermissionRationale is false on the first request and after the
                // user has chosen not to be asked again.
                if (!_context.shouldShowRequestPermissionRationale(permission)) {
                    Log.d(TAG, "4 permissionsNeeded.add("+permission+")");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resolves params[0] on the AsyncTask background executor. Returns the address text, or ""
     * when UnknownHostException leaves inetAddress null.
     */
    public static class NetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            InetAddress inetAddress = null;
            try {
                inetAddress = InetAddress.getByName(params[0]);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if(inetAddress==null) {
                return "";
            } else {
                return inetAddress.getHostAddress();
            }
        }

    }

    /**
     * Formats the current time with a US English locale, so digits and month names do not follow
     * the device locale; an invalid pattern throws IllegalArgumentException.
     */
    public static String getSysdate(String format){
        SimpleDateFormat df = new SimpleDateFormat(format, new Locale("en", "US"));
        return df.format((new Date()));
    }

    /**
     * RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and drops alpha. inJustDecodeBounds
     * false means decoding returns a full bitmap.
     */
    public static BitmapFactory.Options getBitmapOpts(){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return options;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. density
     * 1.5 and 3 dp give 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dpToPx(Activity _context, int dp) {
        Resources r = _context.getResources();
        int px = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()) + 0.5f);
        return px;
    }

    /**
     * Returns the installed versionName of this app's own package.
     */
    public static String getAppVersion(Context _context){
        PackageInfo pInfo = null;
        try {
            pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        return  version;
    }

    /**
     * Turns milliseconds into "H:MM:00" with hours taken modulo 24. For example, 5,400,000 ms
     * gives min 30 and hr 1, so "1:30:00"; 0 ms gives "00:00:00".
     */
    public static String calMinute(int milliSec){

        int min = (milliSec/60000 % 60);
        int hr = (milliSec/3600000 % 24);

        return ((hr == 0 ? "00" : hr) + ":"  + (min>9? min : "0"+min)+":"+"00");
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Left-pads with eleven zeros and keeps the last digit characters, e.g. "42" with 5 gives
     * "00042" and "123456" with 3 gives "456"; digit above txt length + 11 throws
     * StringIndexOutOfBoundsException.
     */
    public static String setDigit(String txt, int digit){
        String str = "00000000000"+txt;
        return str.substring(str.length()-digit);
    }

    /**
     * setBackground exists only from API 16, so older devices use setBackgroundDrawable.
     */
    public static void setBgView(View v, Drawable d){
        Integer sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }


}
