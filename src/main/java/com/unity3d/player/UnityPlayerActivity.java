/*
 * Hosts the Unity player view in a full-screen activity and forwards lifecycle, memory,
 * configuration, focus, key and motion events to it. Notification extras from launch and relaunch
 * intents, the app's version, permission results and the install referrer's utm_medium reach the
 * game through UnityPlayer.UnitySendMessage calls to fixed game-object names. Game-side calls
 * build analytics bundles by choosing a string, double or long type per parameter key. Pause and
 * resume are split between onPause/onResume and onStop/onStart, depending on whether
 * MultiWindowSupport reports resizable windows as allowed.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
    protected UnityPlayer mUnityPlayer;

    public String inappsString = "";

    public int firstInappBoughtDefaultValue = 0;

    /**
     * Only permission results carrying this request code are answered in
     * onRequestPermissionsResult, so the permission request has to be made with the same value.
     */
    public int NOTIFICATION_REQUEST_CODE = 2901;

    /**
     * Set in onCreate, so it points at the most recently created instance of this activity.
     */
    public static UnityPlayerActivity instance;

    // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
    // UnityPlayerActivity calls this from 'onCreate'
    // @param cmdLine the current command line arguments, may be null
    // @return the modified command line string or null
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before anything else so static callers can reach this activity while the rest
        // of setup runs.
        instance = this;
        inappsString = new String();
        // Must run before setContentView below, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The possibly modified command line is written back into the intent before UnityPlayer is
        // created, so anything reading the "unity" extra afterwards sees the new value.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        //for sending data when user clicks notification
        if (getIntent().getExtras() != null)
        {
            Bundle b = getIntent().getExtras();
            // The "none" default lets a launch without notification extras skip this block; the
            // message joins three extras with '#', e.g. "Shop", "Open", "5" gives "Shop#Open#5",
            // and a missing extra appears as "null".
            if (!b.getString("GameObject", "none").equals("none"))
            {
                NotificationsManagerAndroid.gameobject = b.getString("GameObject");
                NotificationsManagerAndroid.function = b.getString("function");
                NotificationsManagerAndroid.parameter = b.getString("param");
                UnityPlayer.UnitySendMessage("NotificationManager", "ActionReturnedSuccesfully", b.getString("GameObject") + "#" + b.getString("function") + "#" + b.getString("param"));
            }
            // A CustomAction of "ima" forwards only CustomActionID; this check is independent of
            // the GameObject branch, so both messages can be sent for one intent.
            if (b.getString("CustomAction", "none").equals("ima"))
                UnityPlayer.UnitySendMessage("NotificationManager", "CustomActionCallBack", b.getString("CustomActionID"));
        }

        activityObject = this;

        // Only on KitKat or later is the listener installed that re-hides the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            UiChangeListener();
        DisableUnityLogMethod();

        //Version name
        try {
            // On success both name and code are sent; if the package lookup fails, only an empty
            // version name is sent and no version code.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            SetVersionName(info.versionName);
            SetVersionCode(String.valueOf(info.versionCode));

        } catch (PackageManager.NameNotFoundException e) {
            SetVersionName("");
        }

    }

    @Override
    public void onUnityPlayerQuitted()
    {
    }

    @Override
    public void onUnityPlayerUnloaded()
    {
        // Moves the task to the background rather than finishing, so the activity stays alive
        // after the player unloads.
        moveTaskToBack(true);
    }

    @Override protected void onNewIntent(Intent intent)
    {
        if (intent.getExtras() != null)
        {
            Bundle b = intent.getExtras();
            // Unlike onCreate, this tests for a null GameObject, so an empty string still triggers
            // the message here.
            if (b.getString("GameObject") != null)
            {
                NotificationsManagerAndroid.gameobject = b.getString("GameObject");
                NotificationsManagerAndroid.function = b.getString("function");
                NotificationsManagerAndroid.parameter = b.getString("param");
                UnityPlayer.UnitySendMessage("NotificationManager", "ActionReturnedSuccesfully", b.getString("GameObject") + "#" + b.getString("function") + "#" + b.getString("param"));
            }
            if (b.getString("CustomAction", "none").equals("ima"))
                UnityPlayer.UnitySendMessage("NotificationManager", "CustomActionCallBack", b.getString("CustomActionID"));
        }
        // Replaces the stored intent so later getIntent calls return this one, then hands it to
        // the player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // When resizable windows are allowed, the player is paused and resumed here
    // instead of in onPause()/onResume()
    @Override protected void onStop()
    {
        super.onStop();
        // With resizable windows the player keeps running while paused but visible, and is paused
        // only once the activity stops.
        if (MultiWindowSupport.getAllowResizableWindow(this) == false)
            return;
        mUnityPlayer.pause();
    }

    @Override protected void onStart()
    {
        super.onStart();
        if (MultiWindowSupport.getAllowResizableWindow(this) == false)
            return;
        mUnityPlayer.resume();
    }

    @Override protected void onPause()
    {
        super.onPause();
        // The multi-window state is saved on every pause, before the early return, so onResume can
        // compare against it.
        MultiWindowSupport.saveMultiWindowMode(this);
        if (MultiWindowSupport.getAllowResizableWindow(this) == true)
            return;
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();

	    // Resume when resizable windows are not allowed; when they are, resume here only if the
	    // multi-window mode changed to true, otherwise onStart handles it.
	    if (MultiWindowSupport.getAllowResizableWindow(this) == true && MultiWindowSupport.isMultiWindowModeChangedToTrue(this) == false)
            return;
        mUnityPlayer.resume();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; other trim levels are left to the
        // superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Events with ACTION_MULTIPLE are routed straight to the player; all other key events go
        // through normal dispatch and reach onKeyDown or onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    Activity activityObject;

    public void UiChangeListener()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    // Fires when the fullscreen flag is cleared, i.e. the system bars became
                    // visible, and immediately reapplies immersive sticky mode with hidden
                    // navigation so the game returns to full screen.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                }
            });
        }
    }

    void SendNotification(String notification, String title, int reminderID)
    {
        Log.w("old_notification",title);
    }

    void CancelNotification(int id)
    {
        Log.w("old_notification",String.valueOf(id));
    }

    /**
     * Initialised to false and never changed here, so DisableUnityLogMethod sends its message only
     * if this is set to true before onCreate calls it.
     */
    boolean disableUnityLog = false;

    void DisableUnityLogMethod()
    {
        if(disableUnityLog == true)
        {
            UnityPlayer.UnitySendMessage("QuavatecCMS", "DisableLog", "");

        }

    }

    void InitRemoteConfig()
    {

    }


    /**
     * Result categories for GetDataType.
     */
    enum DataType
    {
        INT, FLOAT, STRING
    }

    /**
     * Tries int first, then double: "42" gives INT, "-3" gives STRING because negative integers
     * are rejected, "3.5" and "-3.5" give FLOAT, "2147483648" overflows int and falls through to
     * FLOAT, and "abc" gives STRING. A null argument makes Double.parseDouble throw
     * NullPointerException, which is not caught.
     */
    public DataType GetDataType(String data)
    {
        try
        {
            Integer i = Integer.parseInt(data);
            if (i < 0)
                return DataType.STRING;
            return DataType.INT;
        }
        catch (NumberFormatException e)
        {
        }

        try
        {
            Double.parseDouble(data);
            return DataType.FLOAT;
        }
        catch (NumberFormatException e)
        {
            return DataType.STRING;
        }
    }

    /*
        Builds the event parameter and passes the event on to LogFacebookEvent
     */
    public void LogFirebaseEvent(String eventName, String key, String valueData)
    {
        Bundle bundle = new Bundle();

        // Names pass through unchanged, since both name mappers return their input.
        eventName=GetFirebaseEventName(eventName);
        key = GetFirebaseParameterName(key);
        // Type choice: keys listed in isParameterString are strings, two event/key pairs are
        // doubles, everything else must parse as a long. For example
        // ("ad_impression","value","0.25") stores 0.25 as a double, while ("level_up","level","7")
        // stores 7L; a non-numeric value in the long branch throws NumberFormatException to the
        // caller.
        if (isParameterString(eventName, key))
            bundle.putString(key, valueData);
        else if ((eventName.equals("ad_impression") && key.equals("value")) || (eventName.equals("wg_in_app_purchase") && key.equals("price_in_usd")))
            bundle.putDouble(key, Double.parseDouble(valueData));
        else
            bundle.putLong(key, Long.parseLong(valueData));
        LogFacebookEvent(eventName, bundle);

    }

    /*
       Builds the event parameters from a '#'-separated key/value list and passes the event on to LogFacebookEvent
    */
    public void LogFacebookEventList(String eventNametemp, String itemdataList)
    {
        // The first character is dropped unconditionally, so the list is expected to start with a
        // separator: "#currency#USD#amount#3" becomes "currency#USD#amount#3". An empty string
        // throws StringIndexOutOfBoundsException here.
        String data = itemdataList.substring(1);

        String[] dataStringArray = data.split("#");

        Bundle bundle = new Bundle();

        String eventName=GetFirebaseEventName(eventNametemp);
        // Pairs are read as key, value; integer division drops a trailing key without a value, and
        // split already discards trailing empty entries. From the example, "currency" is stored as
        // the string "USD" and "amount" as the long 3.
        for (int i = 0; i < (dataStringArray.length / 2); i++)
        {
            String key=GetFirebaseParameterName(dataStringArray[(i * 2)]);
            String value = dataStringArray[(i * 2) + 1];

            if (isParameterString(eventName, key))
                bundle.putString(key, value);
            else if ((eventName.equals("ad_impression") && key.equals("value")) || (eventName.equals("wg_in_app_purchase") && key.equals("price_in_usd")))
                bundle.putDouble(key, Double.parseDouble(value));
            else
                bundle.putLong(key, Long.parseLong(value));

        }
        LogFacebookEvent(eventName, bundle);

    }

    /**
     * Only the key decides the result; eventName is unused. Matching is case-sensitive and exact,
     * and a null key throws NullPointerException from the string switch.
     */
    private Boolean isParameterString(String eventName, String key)
    {
        switch (key)
        {
            case "currency":
                return true;
            case "item_name":
                return true;
            case "earn_place":
                return true;
            case "screen":
                return true;
            case "chapter_id":
                return true;
            case "level_id":
                return true;
            case "cinematic_name":
                return true;
            case "graphic_id":
                return true;
            case "answer":
                return true;
            case "type":
                return true;
            case "yes_button_text":
                return true;
            case "no_button_text":
                return true;
            case "text":
                return true;
            case "title_text":
                return true;
            case "description_text":
                return true;
            case "skip_watched":
                return true;
            case "ad_unit_name":
                return true;
            case "event":
                return true;
            case "action_text_english":
                return true;
            case "language":
                return true;
            case "receipt":
                return true;
            case "questionnaire_id":
                return true;
            case "product_id":
                return true;
            case "answers_package_1":
                return true;
            case "answers_package_2":
                return true;
            case "answers_package_3":
                return true;
            case "answers_package_4":
                return true;
            case "answers_package_5":
                return true;
            case "answers_package_6":
                return true;
            case "answers_package_7":
                return true;
            case "answers_package_8":
                return true;
            case "answers_package_9":
                return true;
            case "answers_package_10":
                return true;
            case "design_id":
                return true;
            case "achievement_id":
                return true;
            case "ModingType":
                return true;
            case "virtual_currency_name":
                return true;
            case "ad_format":
                return true;
            case "ad_source":
                return true;
            case "ad_platform":
                return true;
            case "InstallSource":
                return true;
            default:
                return false;
        }
    }
    public void LogFirebaseEvent(String eventName)
    {
    }
    public void LogFacebookEvent(String eventName)
    {
    }
    public void LogFacebookEvent(String eventName, Bundle bundle)
    {
    }
    public void FlurryEvent(String eventName) { }

    /**
     * Identity mapping; callers above rely on it only for the name that is later compared against
     * "ad_impression" and "wg_in_app_purchase".
     */
    private String GetFirebaseEventName(String eventName)
    {
        return eventName;
    }

    private String GetFirebaseParameterName(String paramName)
    {
        return paramName;
    }


    public void SetFirebaseUserProperty(String key, String value)
    {
    }

    public void SetSingularFCMtoken()
    {
    }

    public void ShowStartInterstitialFromNative()
    {
    }

    public void SetVersionName(String text)
    {
        UnityPlayer.UnitySendMessage("GlobalVariables", "SetVersionName", text);

    }
    public void SetVersionCode(String text)
    {
        UnityPlayer.UnitySendMessage("GlobalVariables", "SetVersionCode", text);

    }

    /**
     * Kept as a field so the asynchronous callback in GetInstallReferrer can read the referrer and
     * close the connection.
     */
    InstallReferrerClient referrerClient;

    public void GetInstallReferrer()
    {
        Log.d("GetInstallReferrer", "InstallReferrerResponse Started");

        // startConnection returns immediately; all work happens in onInstallReferrerSetupFinished,
        // and every branch there ends the connection.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        Log.d("Unity","InstallReferrerResponse ok");

                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();

                            Log.d("Unity","InstallReferrerResponse referrerUrl "+referrerUrl);

                            try {
                                // Decoding happens before splitting, so encoded separators become
                                // real ones, e.g. "utm_source%3Dx%26utm_medium%3Dcpc" becomes
                                // "utm_source=x&utm_medium=cpc". If decoding fails the raw string
                                // is split instead.
                                referrerUrl = URLDecoder.decode(referrerUrl, StandardCharsets.UTF_8.name());
                            } catch (UnsupportedEncodingException e)
                            {
                                Log.d("Unity","InstallReferrerResponse UnsupportedEncodingException "+e.getLocalizedMessage());

                            }
                            // From "utm_source=x&utm_medium=cpc" the value "cpc" is kept; it stays
                            // empty if the key is missing, and a repeated key keeps its last
                            // value.
                            String[] params = referrerUrl.split("&");

                            String utmMedium = "";



                            for (String param : params)
                            {
                                String[] parts = param.split("=");
                                // Pairs with no '=' or an empty value split into a single part and
                                // are skipped; for "a=b=c" only "b" is taken as the value.
                                if (parts.length < 2) continue;
                                Log.d("InstalRefferer", parts[0]+"   "+parts[1]);
                                if(parts[0].equals("utm_medium"))  utmMedium = parts[1];

                            }
                            Log.d("Unity","InstallReferrerResponse utm_medium "+utmMedium);
                            //Saving PlayerPrefs String
                            String unityPlayerPrefsPath = getApplicationContext().getPackageName() + ".v2.playerprefs";
                            // The value is stored under the key InstallReferrerResponse in the
                            // preferences file named after the package with the ".v2.playerprefs"
                            // suffix; apply() writes to disk asynchronously.
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences(unityPlayerPrefsPath, MODE_PRIVATE);
                            SharedPreferences.Editor myPrefsEditor = prefs.edit();
                            myPrefsEditor.putString("InstallReferrerResponse",utmMedium);
                            myPrefsEditor.apply();

                            // The game is notified with the same utm_medium value, which may be
                            // empty, after the preference write has been queued.
                            UnityPlayer.UnitySendMessage("AssetarioManager", "SetIsInstallReferrerCompleted", utmMedium);
                            referrerClient.endConnection();
                        }
                        catch (RemoteException e) {
                            Log.d("Unity","InstallReferrerResponse RemoteException "+e.getLocalizedMessage());
                            referrerClient.endConnection();

                        }
                        catch(Exception e)
                        {
                            Log.d("Unity","InstallReferrerResponse Exception "+e.getLocalizedMessage());
                            referrerClient.endConnection();
                        }

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.d("Unity","InstallReferrerResponse FEATURE_NOT_SUPPORTED");
                        referrerClient.endConnection();

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.

                        Log.d("Unity","InstallReferrerResponse SERVICE_UNAVAILABLE");
                        referrerClient.endConnection();
                        break;
                    default:
                        referrerClient.endConnection();
                        break;
                }
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NOTIFICATION_REQUEST_CODE)
        {

            // An empty result array, which happens when the request is interrupted, counts as a
            // denial and sends "no".
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                UnityPlayer.UnitySendMessage("NotificationManager", "AndroidPermission", "yes");
            }
            else
            {
                UnityPlayer.UnitySendMessage("NotificationManager", "AndroidPermission", "no");
            }

        }
    }
    public void OpenSocialNetworkPage(String packageName, String pageURL)
    {
        Intent i = GetSocialNetworkIntent(packageName, pageURL);
        // startActivity throws ActivityNotFoundException if no installed app can handle the view
        // intent.
        startActivity(i);
    }

    public Intent GetSocialNetworkIntent(String packageName, String url)
    {
        final PackageManager packageManager = getPackageManager();
        Uri uri = Uri.parse(url);
        try
        {
            // The app-specific URI is used only when the named package is installed, enabled and
            // equals the single package checked here; a missing package raises
            // NameNotFoundException, which leaves the plain web URI in place.
            if (packageManager.getApplicationInfo(packageName, 0).enabled)
                if ("com.facebook.katana".equals(packageName))
                    uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
