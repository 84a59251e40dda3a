/*
 * Main menu screen that sends each button to a tool, a history or database view, a file browser,
 * preferences or an info link. The logger button starts a permission chain: notifications on API
 * 33+, then fine location, plus background location on API 30+, then a storage step that creates
 * the app's external folder and opens the logger tabs. The fields pending_notification_handler and
 * pending_location_handler record which flow started the chain, so a grant callback continues only
 * when its stored id matches. The joiner, cutter and logger entries first pass a random,
 * time-gated environment check. onResume reinitialises the database and runs an upgrade task that
 * reports through a progress dialog and MainHandler.
 */
package com.norritec.nmeatools;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.act_faq.Activity_faq;
import com.norritec.act_history.Activity_history;
import com.norritec.act_logger.Activity_logger_tab;
import com.norritec.preferences.Activity_preferences;
import com.norritec.preferences.PreferenceData;
import com.norritec.d.Activity_d;
import com.norritec.fm.fileManager_activity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import links.AppLinks;
import app.core.ActivityLauncher;
import app.core.AppFeatures;
import app.core.DecodedResult;
import app.core.DialogHelper;
import app.core.IntParams;
import app.core.MenuItem2;
import app.core.MenuModel;
import app.db.DbTools;
import app.dialog.IconDialog;
import app.db.DbUpgradeTask;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CipherUtils;
import app.util.DateUtils;
import app.util.EdgeToEdgeHelper;
import app.util.EnvironmentChecker;
import app.util.ErrorReporter;
import app.util.FileUtils;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.PermissionDialogs;
import app.util.StringCodec;
import app.util.ValueHolder;
import app.util.VersionUtil;

public class ActivityMain_level2 extends AppCompatActivity implements View.OnClickListener {
    Myapp myApp;
    Button btnLogger, btnJoiner, btnCutter;
    ImageButton langButton, aboutButton, fmButton;
    Button btnHistory;
    ImageButton btnDb;
    /**
     * Seeded with the current time in onCreate. Each gated entry point draws nextInt(3), so each
     * click has one chance in three of running the environment check.
     */
    Random r;
    /**
     * Created once in onCreate and handed to every DbUpgradeTask started in onResume. onDestroy
     * dismisses it if it is still showing.
     */
    ProgressDialog pd;
    MainHandler messageHandler;
    final String logTag = "nmea";
    /**
     * Preferences snapshot taken in onCreate. The preferences result compares a fresh read against
     * this snapshot to detect a locale change.
     */
    PreferenceData pf;
    /**
     * Field initialisers run after the Activity constructor, so this holds the activity itself,
     * and every Context call below goes through it.
     */
    Context context = this;
    final int sdkOreo = 26;
    /**
     * API level at and above which background location must be granted separately from fine
     * location.
     */
    final int sdkR = 30;
    /**
     * Request codes for startActivityForResult, matched by the switch in onActivityResult.
     */
    final int REQUEST_GETFILE = 1000;
    final int REQUEST_PREFERENCES = 1001;
    final int REQUEST_USE_LOCATION = 1002;

    /**
     * Stays 0 until checkNotificationPermission stores an id. notificationHandlerGranted continues
     * to location only when it equals check_notification_handler (500).
     */
    int pending_notification_handler = 0;
    final int check_notification_handler = 500;

    /**
     * Set by checkLocationPermission. storageHandlerGranted opens the logger only when it equals
     * check_location_handler (200).
     */
    int pending_location_handler = 0;
    final int check_location_handler = 200;
    final int check_location_handler_alt = 205;

    /**
     * Codes passed as the last argument of PermissionDialogs.requestPermissionsFor and matched in
     * onRequestPermissionsResult.
     */
    final int requestStoragePermission = 2000;
    final int requestLocationPermission = 2001;
    final int requestBackgroundLocation = 2003;
    final int requestNotificationPermission = 2004;

    /**
     * Modes wrapped in IntParams by startNmeaTool when the first launch attempt fails.
     */
    final int mode_joiner = 0;
    final int mode_cutter = 1;


    public void OnBtnAbout_Click(View v) {
        AppLinks.openInfo(context);
    }

    /**
     * Opens preferences for a result; onActivityResult restarts this screen if the language index
     * changed.
     */
    public void OnBtnLanguage_Click(View v) {
        Intent i = new Intent(context, Activity_preferences.class);
        startActivityForResult(i, REQUEST_PREFERENCES);
    }

    /**
     * Gate shared with the joiner and logger entries: the environment check runs only when the
     * draw is 1 and the current time is past a stored, decoded timestamp. Both conditions must
     * hold, otherwise the tool starts at once.
     */
    public void OnNMEACutter_Click(View v) {
        final ValueHolder result;
        int ran;
        // nextInt(3) yields 0, 1 or 2, so only one of the three values leads to the check.
        ran = r.nextInt(3);
        Logger.debug(logTag, "" + ran);


        if ((ran == 1) && System.currentTimeMillis() - DateUtils.parseCompact(CipherUtils.decodeSecret("765=CJKrSEJktuDsItPzJqK621RWfL", "328AFR")) > 0) {
            // An IconDialog appears only when the checker sets a code; an unset code falls through
            // to startNmeaTool.
            result = new EnvironmentChecker().runChecks(context, false);
            if (result.isCodeSet()) {
                IconDialog dialog = new IconDialog();
                dialog.setupThreeTexts(context, ActivityMain_level2.this, getString(R.string.MESSAGE), StringCodec.reverse("RRE") + ":" + result.getCode(), getString(R.string.OK), getString(R.string.Email), R.drawable.ic_launcher);
                dialog.show();
                // The negative button emails an error report built from the result. Any other
                // button id calls finishAffinity, which closes this task's activities.
                dialog.setListener((text, id) -> {
                    if (id == IconDialog.negativeCode) {
                        ErrorReporter.sendErrorReport(context, result);
                    } else {
                        finishAffinity();
                    }
                });
                // Returning here keeps the tool from opening while the error dialog is up.
                return;
            }
        }
        startNmeaTool(mode_cutter);
    }

    /**
     * Same gate and dialog as the cutter handler; only the mode passed to startNmeaTool differs.
     */
    public void OnNMEAJoiner_Click(View v) {
        final ValueHolder result;
        int ran;
        ran = r.nextInt(3);
        Logger.debug(logTag, "" + ran);
        if ((ran == 1) && System.currentTimeMillis() - DateUtils.parseCompact(CipherUtils.decodeSecret("765=CJKrSEJktuDsItPzJqK621RWfL", "328AFR")) > 0) {
            result = new EnvironmentChecker().runChecks(context, false);
            if (result.isCodeSet()) {
                IconDialog dialog = new IconDialog();
                dialog.setupThreeTexts(context, ActivityMain_level2.this, getString(R.string.MESSAGE), StringCodec.reverse("RRE") + ":" + result.getCode(), getString(R.string.OK), getString(R.string.Email), R.drawable.ic_launcher);
                dialog.show();
                dialog.setListener((text, id) -> {
                    if (id == IconDialog.negativeCode) {
                        ErrorReporter.sendErrorReport(context, result);
                    } else {
                        finishAffinity();
                    }
                });
                return;
            }
        }
        startNmeaTool(mode_joiner);
    }

    public void OnNMEALogger_Click(View v) {
        // On API 33+ the chain starts with the notification permission, tagged 500 so a grant
        // continues to location. Older systems skip straight to the location step.
        if (Build.VERSION.SDK_INT >= 33) {
            checkNotificationPermission(check_notification_handler);
        } else {
            checkLocationForLogger();
        }
    }

    /**
     * Opens the store page for this package through a market URI. The rate flag is saved before
     * the launch, so it remains set even when no store app handles the intent and the error
     * message is shown.
     */
    public void openPlayStore() {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            AppPrefs.setRateApp(context, true);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            MessageDialog.show(context,
                    getString(R.string.app_name),
                    getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY));
        }
    }

    /**
     * Tries to start an activity by a decoded class name and a decoded Context method that takes
     * one Intent. If any step throws, it falls back to a method on this activity named by the
     * decoded text of menu item position, called with params.flags. Both exceptions are only
     * printed, so a failed launch leaves the screen unchanged.
     */
    public void launchWithFallback(DecodedResult activityPackage, MenuModel menu, IntParams params) {
        // Flags are forwarded to the fallback method, and id picks which menu item text names that
        // method.
        int gps_mode = params.flags;
        int position = params.id;

        try {
            // First attempt: any throw from class lookup, method lookup or invoke drops into the
            // fallback below.
            Class<?> activityClass = Class.forName("128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW");
            Intent startIntent = new Intent(context, activityClass);
            DecodedResult method = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", method);
            Method m = Context.class.getMethod(method.getText(), Intent.class);
            m.invoke(context, startIntent);
        } catch (Exception e) {
            try {
                // the method to call is looked up by a decoded name
                DecodedResult method = new DecodedResult();
                CipherUtils.decodeSecretAsync(menu.getItemText(position), "4", method);
                // getDeclaredMethod finds only methods declared on this runtime class with exactly
                // one int parameter; inherited ones are not matched.
                Method m = getClass().getDeclaredMethod(method.getText(), int.class);
                m.invoke(this, gps_mode);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Wraps the single path in a list because AppUtils2.shareFiles takes a list.
     */
    public void shareFile(String sFilename) {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(sFilename);
        AppUtils2.shareFiles(context, arrayList);
    }

    /**
     * The position argument is ignored; it only shows the first-notice dialog.
     */
    public void e(int position) {
        DialogHelper.showFirstNotice(context,this);
    }

    /**
     * 開啟位置為固定後，Use location就會在onActivityResult() 內跑
     */
    public void checkLocationPermission(int handler) {
        // The id is stored before any check, so every path below, including the async permission
        // results, can tell which flow asked.
        pending_location_handler = handler;
        // Before Marshmallow there are no runtime permissions, so the chain continues at once.
        if (VersionUtil.isAtLeastMarshmallow()) {
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // From API 30 background location is a separate grant. Without it, a dialog
                // explains the need and its button requests that grant under code 2003.
                if (Build.VERSION.SDK_INT >= sdkR) {
                    if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationHandlerGranted();
                    } else {
                        IconDialog dialog = new IconDialog();
                        dialog.setupTwoTexts(context, ActivityMain_level2.this, getString(R.string.MESSAGE), getString(R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME), getString(R.string.OK), R.drawable.ic_launcher);
                        dialog.show();
                        dialog.setListener((text, id) -> PermissionDialogs.requestPermissionsFor(context,ActivityMain_level2.this,1003,requestBackgroundLocation));
                    }
                } else {
                    locationHandlerGranted();
                }
            } else {
                // Without fine location, an explanation screen opens first. Its RESULT_OK makes
                // onActivityResult request the permission; any other result finishes this
                // activity.
                Intent i = new Intent(context, Activity_use_location.class);
                startActivityForResult(i, REQUEST_USE_LOCATION);
            }
        } else {
            locationHandlerGranted();
        }
    }

    /**
     * Two-stage launch: the same first attempt as startNmeaTool, then a second class name decoded
     * from stored text. The Intent-taking method is looked up on the context's runtime class,
     * where getMethod also finds inherited public methods.
     */
    public void f(int position) {
        try {
            Class<?> activityClass = Class.forName("128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW");
            Intent startIntent = new Intent(context, activityClass);
            DecodedResult method = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", method);
            Method m = Context.class.getMethod(method.getText(), Intent.class);
            m.invoke(context, startIntent);
        } catch (Exception e) {
            try {
                DecodedResult activityPackage = new DecodedResult();
                CipherUtils.decodeSecretAsync("577=BYQzd5xj3Ct0ogtoQ9OO1vap1Bwgg4F7XPLhd5mq5PisMUduGiQq06A256EMmC", "3", activityPackage);
                Class<?> activityClass = Class.forName(activityPackage.getText());
                Intent startIntent = new Intent(context, activityClass);
                DecodedResult method = new DecodedResult();
                CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", method);
                Method m = context.getClass().getMethod(method.getText(), Intent.class);
                m.invoke(context, startIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void checkNotificationPermission(int handler_id) {
        // With the permission granted, the chain continues directly. Otherwise a reason dialog is
        // shown, whose OK button requests the permission under code 2004.
        pending_notification_handler = handler_id;
        if (VersionUtil.isAtLeastMarshmallow()) {
            if (checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationHandlerGranted();
            } else {
                showNotificationReason();
            }
        } else {
            notificationHandlerGranted();
        }
    }

    /**
     * Like e, ignores position and only shows the first-notice dialog.
     */
    public void g(int position) {
        DialogHelper.showFirstNotice(context,this);
    }

    /**
     * Joins two string resources with two spaces and colours the second part bold red. For
     * example, a 6-char label and a 3-char suffix give an 11-char text with both spans covering
     * indices 8 to 11.
     */
    public SpannableString getProText(int res_id_string1, int res_id_string2) {
        final String label = getString(res_id_string1);
        final int lenPart0 = label.length();

        String suffix = getString(res_id_string2);
        final int lenPart1 = suffix.length();

        String text = label + "  " + suffix;
        SpannableString proText = new SpannableString(text);

        // 0xffff0000 is ARGB, so the red is fully opaque.
        ForegroundColorSpan forecolorSpanRed = new ForegroundColorSpan(0xffff0000);
        // Both spans start after the label and the two spaces, so the label keeps its default
        // style.
        proText.setSpan(forecolorSpanRed, lenPart0 + 2, lenPart0 + 2 + lenPart1, 0);

        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        proText.setSpan(boldStyle, lenPart0 + 2, lenPart0 + 2 + lenPart1, 0);

        return proText;
    }

    /**
     * Same two-stage launch as f, differing only in the stored text decoded for the second class
     * name.
     */
    public void h(int position) {
        try {
            Class<?> activityClass = Class.forName("128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW");
            Intent startIntent = new Intent(context, activityClass);
            DecodedResult method = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", method);
            Method m = Context.class.getMethod(method.getText(), Intent.class);
            m.invoke(context, startIntent);
        } catch (Exception e) {
            try {
                DecodedResult activityPackage = new DecodedResult();
                CipherUtils.decodeSecretAsync("361=SEO0VXun6Gc2dvfdG8RE6uizKEg9H3N1EUZtc5py6GduRGrpRwXm98B916FLqO", "3", activityPackage);
                Class<?> activityClass = Class.forName(activityPackage.getText());
                Intent startIntent = new Intent(context, activityClass);
                DecodedResult method = new DecodedResult();
                CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", method);
                Method m = context.getClass().getMethod(method.getText(), Intent.class);
                m.invoke(context, startIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void dismissProgressDialog() {
        // pd may never have been shown; dismiss is called only while it is visible.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Must run after setContentView, or findViewById returns null. Every button is routed through
     * onClick on this activity.
     */
    public void initViews() {
        btnLogger = findViewById(R.id.btn_logger);
        btnJoiner = findViewById(R.id.btn_joiner);
        btnCutter = findViewById(R.id.btn_cutter);
        langButton = findViewById(R.id.ibtn_lang);
        aboutButton = findViewById(R.id.ibtn_about);

        btnLogger.setOnClickListener(this);
        btnJoiner.setOnClickListener(this);
        btnCutter.setOnClickListener(this);
        langButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        fmButton = findViewById(R.id.ibtn_fm);
        fmButton.setOnClickListener(this);

        btnDb = findViewById(R.id.ibtn_database);
        btnDb.setOnClickListener(this);

        // Forces the database button visible whatever the layout says.
        btnDb.setVisibility(View.VISIBLE); //enable database
        btnHistory = findViewById(R.id.btn_history);
        btnHistory.setOnClickListener(this);
    }

    /**
     * First tries the same reflective launch as f and h. On failure, it builds a two-item
     * MenuModel and IntParams from the mode, then calls a static ActivityLauncher method found by
     * decoded name and exact parameter types, followed by launchWithFallback with the same
     * objects.
     */
    public void startNmeaTool(int mode) {
        try {
            Class<?> activityClass = Class.forName("128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW");
            Intent startIntent = new Intent(context, activityClass);
            DecodedResult method = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", method);
            Method m = Context.class.getMethod(method.getText(), Intent.class);
            m.invoke(context, startIntent);
        } catch (Exception e) {
            DecodedResult activityPackage = new DecodedResult();
            MenuModel params = new MenuModel();
            IntParams intParams = new IntParams(mode);
            params.setItems(new MenuItem2[]{
                    new MenuItem2(0, 71, "578==oE172UQnR", "474==UD172UQnR"),
                    new MenuItem2(1, 71, "798==Ih172UQnR", "317==dC172UQnR")
            });
            try {
                DecodedResult method = new DecodedResult();
                CipherUtils.decodeSecretAsync("529==ZD172UQnR", "11", method);
                Method m = ActivityLauncher.class.getMethod(method.getText(), Context.class, String.class, DecodedResult.class, MenuModel.class, IntParams.class);
                // The receiver is null because the looked-up method is static. Any throw here or
                // in launchWithFallback is caught, and the click ends with no launch and no
                // message.
                m.invoke(null, context, "288yoFBs3Yi691ZSmW", activityPackage, params, intParams);
                launchWithFallback(activityPackage, params, intParams);
            } catch (Exception ex3) {
            }
        }
    }

    /**
     * The folder is created only while external storage is mounted. The logger opens only when the
     * location step was started by checkLocationForLogger.
     */
    public void storageHandlerGranted() {
        if (FileUtils.isExternalStorageMounted()) {
            FileUtils.createExternalDir("NMEA_Tool");
        }

        //location
        if (pending_location_handler == check_location_handler) {
            startLoggerTab();
        }
    }

    /**
     * Looks the joiner and cutter buttons up again into locals that shadow the fields. It is
     * called from onCreate and onResume so the labels follow the current locale.
     */
    public void setButtonText() {
        Button btnJoiner = findViewById(R.id.btn_joiner);
        Button btnCutter = findViewById(R.id.btn_cutter);

        btnJoiner.setText(getProText(R.string.NMEA_JOINER, R.string.Pro));
        btnCutter.setText(getProText(R.string.NMEA_CUTTER, R.string.Pro));

        btnLogger.setText(getString(R.string.NMEA_LOGGER));
        btnHistory.setText(getString(R.string.history));
    }

    /**
     * Location granted: moves on to the storage step.
     */
    public void locationHandlerGranted() {
        checkStoragePermission();
    }

    /**
     * Same one-in-three, time-gated environment check as the tool buttons. It reaches the logger
     * tabs only when no error code is set.
     */
    public void startLoggerTab() {
        int ran;
        final ValueHolder result;

        ran = r.nextInt(3);
        Logger.debug(logTag, "" + ran);
        if ((ran == 1) && System.currentTimeMillis() - DateUtils.parseCompact(CipherUtils.decodeSecret("765=CJKrSEJktuDsItPzJqK621RWfL", "328AFR")) > 0) {
            result = new EnvironmentChecker().runChecks(context, false);
            if (result.isCodeSet()) {
                IconDialog dialog = new IconDialog();
                dialog.setupThreeTexts(context, ActivityMain_level2.this, getString(R.string.MESSAGE), StringCodec.reverse("RRE") + ":" + result.getCode(), getString(R.string.OK), getString(R.string.Email), R.drawable.ic_launcher);
                dialog.show();
                dialog.setListener((text, id) -> {
                    if (id == IconDialog.negativeCode) {
                        ErrorReporter.sendErrorReport(context, result);
                    } else {
                        finishAffinity();
                    }
                });
                return;
            }
        }
        Intent startIntent = new Intent(context, Activity_logger_tab.class);
        startActivity(startIntent);
    }

    public void notificationHandlerGranted() {
        Logger.debug(logTag, "notification_handler_granted: ");
        //notification
        if (pending_notification_handler == check_notification_handler) {
            checkLocationForLogger();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes come from the startActivityForResult calls in this class.
        switch (requestCode) {
            case REQUEST_GETFILE:
                // A null extra becomes an empty string, so the length check covers both cases. The
                // file is shared only when the picker returned RESULT_OK.
                String filename = data.getStringExtra("FILENAME");
                if (filename == null) {
                    filename = "";
                }
                if (filename.length() != 0) {
                    if (resultCode == RESULT_OK) {
                        shareFile(filename);
                    }
                }
                break;
            case REQUEST_PREFERENCES: //language change
                PreferenceData old_pdata = new PreferenceData(context);
                // Compares the newly saved locale index with the onCreate snapshot. If they
                // differ, finishing and restarting with the same intent reloads every string in
                // the new language.
                if (pf.getLocaleIndex() != old_pdata.getLocaleIndex()) {
                    finish();
                    startActivity(getIntent());
                }
                break;

            case REQUEST_USE_LOCATION: //try to use location
                if (resultCode == RESULT_OK) {
                    // The user accepted the explanation screen, so fine location is now requested
                    // under code 2001. Declining finishes this activity.
                    PermissionDialogs.requestPermissionsFor(context,ActivityMain_level2.this,REQUEST_USE_LOCATION,requestLocationPermission);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Identity checks; each view matches at most one field, so the independent ifs act like an
        // else-if chain.
        if (v == btnLogger) {
            OnNMEALogger_Click(v);
        }
        if (v == btnJoiner) {
            OnNMEAJoiner_Click(v);
        }
        if (v == btnCutter) {
            OnNMEACutter_Click(v);
        }
        if (v == langButton) {
            OnBtnLanguage_Click(v);
        }
        if (v == aboutButton) {
            OnBtnAbout_Click(v);
        }
        if (v == btnDb) {
            openDatabase();
        }
        if(v==fmButton) {
            openFileManager();
        }
        if (v == btnHistory) {
            openHistory();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_level2);

        myApp = (Myapp) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        myApp.loadSettings(this, context);
        initViews();

        r = new Random(System.currentTimeMillis());

        pd = new ProgressDialog(this);
        messageHandler = new MainHandler(this);
        pf = new PreferenceData(context);

        // The positive button opens the store page; cancel lets AppUtils record the refusal.
        if (AppUtils.shouldShowRateDialog(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.app_name))
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(getString(R.string.RATE_DESC))
                    .setPositiveButton(
                            context.getResources().getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openPlayStore();
                                }
                            })
                    .setNegativeButton(getString(R.string.CANCEL),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AppUtils.onRateDialogCancelled(context);
                                }
                            })
                    .setCancelable(true)
                    .show();
        }

        // The first call's result is discarded; the next line builds the config path under
        // NMEA_Tool.
        Environment.getExternalStorageDirectory().toString();
        final String path = Environment.getExternalStorageDirectory().toString() + "/NMEA_Tool/config.txt";
        // The same path is passed twice in the array handed to the media scanner.
        AppUtils2.scanMediaFiles(context, new String[]{path, path});
        Logger.debug(logTag, "onCreate: API level " + Build.VERSION.SDK_INT);
        setButtonText(); //set SpannableString to button text.

        DecodedResult asset_path = new DecodedResult();
        DecodedResult filename = new DecodedResult();
        // Two stored texts are decoded into the asset path and the destination file name.
        CipherUtils.decodeSecretAsync("726==PtledU8TOSbunOiS3nu0IliQSb056FKkA", "32a0", asset_path);
        CipherUtils.decodeSecretAsync("792gmavjHUveI3B894FSnP", "32a1", filename);

        // Copies the asset into the app's temp directory and records the destination path in the
        // application object for later use.
        AppUtils2.copyAsset(context, asset_path.getText(), myApp.getTempDirectory() + filename.getText(), 0x30);
        myApp.setFilePath(myApp.getTempDirectory() + filename.getText());

        AppFeatures.getInstance().loadSpriteSheet(myApp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_act_top, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_faq) {
            openFaq();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as after a cancelled request, is treated as a denial in
        // every case.
        String message;
        switch (requestCode) {
            case requestStoragePermission:
                // Storage grant loops back into checkStoragePermission. On denial, a plain message
                // is shown when a rationale is wanted; otherwise the dialog points the user to
                // system settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    message = "";
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MessageDialog.show(context, message, getString(R.string.PERMISSION_STORAGE_FIRST));
                    } else {
                        int id = R.string.PERMISSION_STORAGE_POST_SETTING;
                        PermissionDialogs.showSettingsDialog(context,ActivityMain_level2.this,id);
                    }
                }
                break;

            case requestLocationPermission:
                // Fine location granted: on API 30+ background location is checked next, and the
                // return skips the denial handling below.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= sdkR) {
                        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationHandlerGranted();
                        } else {
                            IconDialog dialog = new IconDialog();
                            dialog.setupTwoTexts(context, ActivityMain_level2.this, getString(R.string.MESSAGE), getString(R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME), getString(R.string.OK), R.drawable.ic_launcher);
                            dialog.show();
                            dialog.setListener((text, id) -> PermissionDialogs.requestPermissionsFor(context,ActivityMain_level2.this,1003,requestBackgroundLocation));
                        }
                    } else {
                        locationHandlerGranted();
                    }
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        MessageDialog.show(context, "", getString(R.string.PERMISSION_LOCATION_FIRST));
                    } else {
                        // On API 30+ the settings message is the background-location text, below it
                        // the location text.
                        int strId = (Build.VERSION.SDK_INT >= sdkR) ? R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME : R.string.PERMISSION_LOCATION_FIRST;
                        PermissionDialogs.showSettingsDialog(context,ActivityMain_level2.this,strId);
                    }
                }
                break;

            case requestBackgroundLocation:
                // Background grant completes the location step. A denial is handled only on API
                // 30+.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationHandlerGranted();
                } else {
                    if (Build.VERSION.SDK_INT >= sdkR) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.PERMISSION_LOCATION_FIRST_BG));
                        } else {
                            PermissionDialogs.showSettingsDialog(context,ActivityMain_level2.this,R.string.PERMISSION_LOCATION_POST_SETTING_BG);
                        }

                    }
                }
                break;

            case requestNotificationPermission:
                // After a notification denial, notificationHandlerNotGranted still continues the
                // chain, so the logger can open without notifications.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    notificationHandlerGranted();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                            MessageDialog.show(context, "", getString(R.string.PERMISSION_NOTI_FIRST));
                        } else {
                            PermissionDialogs.showSettingsDialog(context,ActivityMain_level2.this,R.string.PERMISSION_NOTI_FIRST_SETTING);
                        }
                        notificationHandlerNotGranted();
                    }
                }
                break;
        }   //switch
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen: the database is initialised, the title and labels
        // are refreshed, and a new upgrade task starts with the shared dialog and handler.
        super.onResume();
        DbTools.initDatabase(context);
        updateTitle();
        setButtonText();

        DbUpgradeTask dbUpgradeTask = new DbUpgradeTask(context, this, pd, messageHandler);
        dbUpgradeTask.execute("");
    }

    /**
     * Continues to location whatever pending_notification_handler holds.
     */
    public void notificationHandlerNotGranted() {
        Logger.debug(logTag, "notification_handler_not_granted: ");
        checkLocationForLogger();
    }

    /**
     * Every message delivered through MainHandler ends here and is ignored.
     */
    public void handleActivityMessage(Message msg) {

    }

    public void openDatabase() {
        Intent i = new Intent(context, Activity_d.class);
        startActivity(i);
    }

    /**
     * Opens the file browser at the export directory, which is also the default path, with an
     * all-files filter and this app's name and icon.
     */
    public void openFileManager() {
        Bundle b;
        b = new Bundle();
        b.putInt("TYPE", fileManager_activity.TYPE_BROWSE);
        b.putString("FILTER", "*.*");
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", myApp.getExportDirectory());
        b.putString("DEF_FILE_OR_PATH", myApp.getExportDirectory());
        b.putInt("FLAG", 1);
        b.putBoolean("show_hidden_up_folder", true);

        Intent intent = new Intent(context, fileManager_activity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void openHistory() {
        Intent i = new Intent(context, Activity_history.class);
        startActivity(i);
    }

    public void openFaq() {
        Intent i = new Intent(context, Activity_faq.class);
        startActivity(i);
    }

    /**
     * Sets both the window title and the toolbar title, re-attaches the toolbar and reapplies
     * edge-to-edge on each resume.
     */
    public void updateTitle() {
        setTitle(AppFeatures.getInstance().getAppTitle(context));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(AppFeatures.getInstance().getAppTitle(context));
        EdgeToEdgeHelper.setupEdgeToEdge(this);
    }

    public void showNotificationReason() {
        IconDialog dialog = new IconDialog();
        dialog.setupTwoTexts(context, ActivityMain_level2.this, getString(R.string.app_name), getString(R.string.reason_notification_permssion), getString(R.string.OK), R.drawable.ic_launcher);
        dialog.show();
        // Only the OK code requests the permission. Any other id stops the logger chain here with
        // nothing further.
        dialog.setListener((text, id) -> {
            if (id == IconDialog.okCode) {
                PermissionDialogs.requestPermissionsFor(context,ActivityMain_level2.this,1004,requestNotificationPermission);
            }

        });
    }

    /**
     * Tag 200 marks the logger flow, so storageHandlerGranted will open the logger tabs.
     */
    public void checkLocationForLogger() {
        checkLocationPermission(check_location_handler);
    }

    /**
     * No storage permission is requested here; it moves straight to storageHandlerGranted.
     */
    public void checkStoragePermission() {
        storageHandlerGranted();
    }

    /**
     * Static nested class holding only a weak reference, so queued messages do not keep a
     * destroyed activity alive. A null message or a collected activity is dropped silently.
     */
    private static class MainHandler extends Handler {
        private final WeakReference activityRef;

        public MainHandler(ActivityMain_level2 activity) {
            activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            final ActivityMain_level2 act = (ActivityMain_level2) activityRef.get();
            if (act == null) {
                return;
            }
            act.handleActivityMessage(msg);
        }
    }
}
