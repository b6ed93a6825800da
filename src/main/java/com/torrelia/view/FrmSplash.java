/*
 * Starts the app: shows the version, fetches a token, requests the app config with it and then
 * decides which screen opens next. tokenListener either calls requestWithToken or, when there is
 * no token, passes straight to configListener. configListener parses any config, saves the
 * encrypted domain value and calls launchTargetApp. launchTargetApp opens the package named in
 * AppState.newPackage if it is installed; otherwise checkInstalledPackages offers to uninstall a
 * launchable package from AppState.oldPackage or opens the home screen. Alongside this, onCreate
 * stores screen-based sizes in AppState and may copy saved favorites into the database.
 */
package com.torrelia.view;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.torrelia.androidbox.R;
import com.torrelia.auth.ResultCallback;
import com.torrelia.auth.TokenManager;
import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;
import com.torrelia.database.DatabaseManager;
import com.torrelia.model.Category;
import com.torrelia.network.DataRequestManager;
import com.torrelia.network.ResponseListener;
import com.torrelia.util.AppUtils;
import com.torrelia.util.CryptoUtils;
import com.torrelia.util.DebugLog;
import com.torrelia.util.DialogHelper;
import com.torrelia.util.FileUtils;
import com.torrelia.util.JsonParser;
import com.torrelia.util.UrlParams;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FrmSplash extends SherlockActivity {
    protected DataRequestManager httpRequester;
    protected TokenManager authManager;
    SharedPreferences preferences;
    DatabaseManager favoriteStore;
    String logTag = "Splash";
    private static int splashDelay = 3000;
    TextView versionText;
    /**
     * Holds the config fields added in onCreate; requestWithToken appends the token before the
     * list is sent.
     */
    ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();

    /**
     * Config is parsed only from a non-empty body; an empty one shows the notice. The domain is
     * saved and the next screen launched either way, so startup moves on.
     */
    protected ResponseListener configListener = new ResponseListener() {

        @Override
        public void onResponse(String response) {
            if (!TextUtils.isEmpty(response)) {

                JsonParser.parseConfig(response);
            } else {
                DialogHelper.showRedditNotice(FrmSplash.this);
            }
            saveDomain();
            launchTargetApp();
        }
    };

    /**
     * A null or empty token sends no config request; startup moves on as with an empty config
     * answer.
     */
    protected ResultCallback tokenListener = new ResultCallback() {

        @Override
        public void onResult(String result) {
            DebugLog.logMessage(logTag, " Token :" + (TextUtils.isEmpty(result) ? "empty" : "received"));
            if (result == null || result.equals("")) {
                configListener.onResponse(result);
            } else {
                requestWithToken(result);
            }

        }
    };

    protected void requestWithToken( String token) {

        // The answer goes to configListener; the fields from UrlParams.fillConfig were added in
        // onCreate before fetchToken, so they are already in the list.
        httpRequester = DataRequestManager.getInstance(this);
        requestParams.add(new BasicNameValuePair("access_token", token));
        httpRequester.fetchData("", configListener, requestParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned account name replaces AppState.userMail and is saved under "user_mail" in
        // the "MAIL" preferences before a token is fetched for it with the same tokenListener.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            AppState.userMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            preferences = getSharedPreferences("MAIL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_mail", AppState.userMail);
            editor.commit();

            // authManager was set in onCreate; any exception from fetchToken is only printed.
            try {
                DebugLog.logMessage(logTag, "CallBack");
                authManager.fetchToken(AppState.userMail, tokenListener, FrmSplash.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The fullscreen flag hides the status bar while the splash shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (AppState.keepScreenOn == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// this
          																		// Prevent
          																		// Screen
          																		// Lock
        }
        // The version label comes from AppState.versionName.
        versionText = (TextView) findViewById(R.id.txtversion);
        versionText.setText("Version " + AppState.versionName);
        // The config fields are added before fetchToken starts, so they are in place whenever the
        // token callback fires.
        UrlParams.fillConfig(requestParams);
        DebugLog.logMessage("nameValuePairs",  ""+ requestParams);
        authManager = TokenManager.getInstance(this);
        authManager.fetchToken(AppState.userMail, tokenListener, this);
        // initDisplayMetrics and loadFavorites run right after the token fetch starts, without
        // waiting for it.
        initDisplayMetrics();
        favoriteStore = new DatabaseManager(this);
        loadFavorites();
    }

    public void initDisplayMetrics() {
        Configuration configuration = this.getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The poster height gives a 2:3 shape from one column's width, less 10 pixels, with
        // integer division at each step; for a width of 1080 and 3 columns: 1080/3 = 360, 360*3 =
        // 1080, 1080/2 = 540, and 540 - 10 = 530.
        AppState.posterHeight = (screenWidth / AppUtils.getColumnCount(configuration, this)) * 3 / 2
                - 10;
        int columnWidth = (screenWidth / AppUtils.getBoxColumnCount(configuration, this));
        AppState.selectedStatusIndex = 200;
        // 50 dp is converted to pixels for the current screen density before being stored.
        AppState.listScrollIndex = AppUtils.dpToPx(50.0f, getApplicationContext());
    }

    public void showUninstallDialog(final String packageName) {
        DebugLog.logMessage(logTag, "Remove app PP: " + packageName);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Message
        alertDialog.setMessage("Do you want to uninstall old version?");

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK sends ACTION_DELETE for a "package:" URI built from packageName, which opens
                // the system uninstall prompt, and then closes the splash.
                Uri packageUri = Uri.fromParts("package", packageName, null);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
                finish();

            }
        });
        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel skips uninstalling and opens the home screen.
                Intent redirect = new Intent(FrmSplash.this, FrmHomeTorreliaApp.class);
                startActivity(redirect);
                finish();
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key redirects home; returning true consumes every
                // key, so no key dismisses the dialog on its own.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Cancel action
                    Intent redirect = new Intent(FrmSplash.this, FrmHomeTorreliaApp.class);
                    startActivity(redirect);
                    finish();
                }
                return true;
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }
    
    /**
     * A package counts as launchable only if it has a launch intent and at least one activity
     * resolves for that intent with MATCH_DEFAULT_ONLY; a null name gives false.
     */
    public static boolean isAppLaunchable(Context context, String packageName) {
        boolean result = false;
        if (packageName != null) {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if(launchIntent != null)
                result = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        }
        return result;
    }

    /**
     * Reports only whether package info can be found, with no check for a launcher entry; a null
     * name or a NameNotFoundException gives false.
     */
    private boolean isPackageInstalled(String packagename) {
    	boolean result = false;
        if (packagename != null) {
            PackageManager pm = getPackageManager();
            boolean installed = false;
            try {
               pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
               installed = true;
            } catch (PackageManager.NameNotFoundException e) {
               installed = false;
            }
            result = installed;
        }
        return result;
    }

    /**
     * If the package named by AppState.newPackage is installed, it is launched in place of
     * this app's home screen.
     */
    public void launchTargetApp() {
        if(isPackageInstalled(AppState.newPackage)) {
            //This intent will help you to launch if the package is already installed
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppState.newPackage);
            startActivity(launchIntent);
            finish();
        }
        else {
            checkInstalledPackages();
        }
        
    }
    
    /**
     * Every path returns false, so the outcome is the screen or dialog that gets opened. The
     * comma-separated entries of AppState.oldPackage are checked in order, and the first
     * launchable one gets the uninstall dialog; if none is launchable, the home screen opens. A
     * null oldPackage opens nothing.
     */
    public boolean checkInstalledPackages() {
    	if(AppState.oldPackage!=null){
    		
        String packages[] = AppState.oldPackage.split(",");
        DebugLog.logMessage(logTag, AppState.oldPackage.split(",").length+"");
         int length = 0;
         if(packages !=null){   
            length = packages.length;
            // A value made only of commas, such as ",", splits into zero entries, since Java's
            // split drops trailing empty strings, and goes to the else branch; any other value
            // yields at least one entry.
            if(length >= 1) {
                for(int i=0; i<packages.length; i++) {
                    DebugLog.logMessage(logTag, packages[i]);
                    if(isAppLaunchable(this, packages[i])) {
                        showUninstallDialog(packages[i]);
                        return false;
                    }
                }
                //If all above fails then we are good to go :)
                Intent homeIntent = new Intent(this, FrmHomeTorreliaApp.class);
                startActivity(homeIntent);
                finish();
                return false;
            }else {
                // no entries after splitting: check the whole value as one package name
                if(isAppLaunchable(this, AppState.oldPackage)) {
                    showUninstallDialog(AppState.oldPackage);
                }else {
                    Intent homeIntent = new Intent(this, FrmHomeTorreliaApp.class);
                    startActivity(homeIntent);
                    finish();
                }
               
            }
           }
          
    	  }else {
          	return false;
          }
        return false;
    }

    /**
     * The encrypted value is written before launchTargetApp, as loadDomain and applyDomains read
     * it back at the next start.
     */
    public void saveDomain() {
        // commit writes synchronously, so the value is stored before launchTargetApp can finish
        // this activity.
        SharedPreferences domainPref = getSharedPreferences("domain", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = domainPref.edit();
        editor.putString("use_domain", CryptoUtils.encrypt(AppConstants.secretPayload, AppState.derivedKeyTail));
        editor.commit();
    }

    private void loadFavorites() {
        // Runs only when AppState.needLoadFavorites is set; for each of the files 0 and 1 that
        // exists, the favorites of that type are removed first and then the file's list is
        // inserted.
        if (AppState.needLoadFavorites) {
            if (FileUtils.fileExists(0)) {
                ArrayList<Category> movieFav = JsonParser.loadCategories(0);
                favoriteStore.removeFavorites("0");
                favoriteStore.insertFavorites(movieFav);
            }

            if (FileUtils.fileExists(1)) {
                ArrayList<Category> tvFav = JsonParser.loadCategories(1);
                favoriteStore.removeFavorites("1");
                favoriteStore.insertFavorites(tvFav);
            }
            // Marks the copy as done by writing "1" under "fav_save" in the "key_need_load_fav"
            // preferences.
            SharedPreferences prefs = getSharedPreferences("key_need_load_fav", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fav_save", "1");
            editor.commit();
        }
    }
}
