package app.catalog;

import android.util.Log;

import java.util.ArrayList;

import app.ui.AppIds;
import app.ui.ListItem;

public class AppCatalog {
    /**
     * Filled by the constructor; list order follows the call order in loadApps, then the order
     * inside each category method.
     */
    public ArrayList apps;
    final String tag = "ads";
    /**
     * Read by addApp on every call, so it must be set before loadApps runs, as the constructor
     * does.
     */
    boolean adsEnabled = false;

    public AppCatalog(boolean ads_enabled) {
        apps = new ArrayList();
        adsEnabled = ads_enabled;
        // Runs after apps is created and adsEnabled is set; calling loadApps again appends a
        // second copy of every entry.
        loadApps();

        // Logs the entry count under the ads tag: 22 entries with ads disabled, 20 with ads
        // enabled because the two localized entries are dropped.
        Log.v(tag, "ads=" + apps.size());
    }


    // With adsEnabled set, only entries flagged hasGoogleAds are listed
    public void addApp(ArrayList apps, boolean hasGoogleAds, int icon, String title, String desc, String pkg) {
        String url_str = "market://details?id=" + pkg;


        // Both branches build the same item; the two flags only decide whether it is added.
        if (adsEnabled) {
            if (hasGoogleAds) {
                apps.add(new ListItem(icon, title, desc, url_str, pkg));
            }
        } else {
            apps.add(new ListItem(icon, title, desc, url_str, pkg));
        }
    }

    public void addToolsApps(ArrayList apps) {
        addApp(apps,true,AppIds.gpsLogger, "GPS Logger Lite", "Log gps data into SD card", "com.example.gpsloggerlite");
        addApp(apps,true,AppIds.nmeaTools, "NMEA Tools", "Log raw NMEA sentences into SD card", "com.example.nmeapaserpro");
        addApp(apps,true,AppIds.gSensorLogger, "G-Sensor Logger", "Log accelerometer data CSV file", "com.example.gsensor_debug");

    }

    public void addEquationApps(ArrayList apps) {
        addApp(apps, true, AppIds.linearEquations, "Linear Equations", "Solver linear equations", "com.example.linearequation");
        addApp(apps,true,AppIds.quadraticEquations, "Quadratic Equations", "Solve quadratic equation", "com.example.quadratic");
    }

    public void loadApps() {
        // Called first, so with ads disabled the localized entries lead the list.
        addLocalizedApps(apps);
        addToolsApps(apps);
        addSecurityApps(apps);
        addCalculatorApps(apps);
        addPuzzleApps(apps);
        addScoreApps(apps);
        addEquationApps(apps);
        addTimerApps(apps);
        addExpenseApps(apps);
    }

    public void addCalculatorApps(ArrayList apps) {
        addApp(apps, true, AppIds.c8051Studio, "8051 Studio", "8051 demo project and code wizard", "com.example.C8051_studio");
        addApp(apps, true, AppIds.avrTutorial, "AVR Tutorial", "AVR demo project and code wizard", "com.example.atmega_tutoriallite");
        addApp(apps,true,AppIds.timer555Calculator, "Timer 555 Calculator", "NE555 astable & monostable circuit", "com.example.timer555calculator");
        addApp(apps,true,AppIds.eeCalculator, "EE calculator", "Electronic circuit calculators", "com.example.eecalculator");
        addApp(apps,true,AppIds.rcCircuit, "RC Circuit", "Calculate R,C by cutoff frequency ", "com.example.rccircuit");
        addApp(apps,true,AppIds.lcCircuit, "LC Circuit", "Calculate L and C by resonant freq", "com.example.lccircuit");

    }

    public void addExpenseApps(ArrayList apps) {
        addApp(apps,true,AppIds.easyExpense, "Easy Expese", "Keep track of income and expense", "com.example.easyexpense");
    }

    public void addPuzzleApps(ArrayList apps) {
        addApp(apps,true,AppIds.number2048, "2048 (5x5)", "Puzzle game", "com.example.number2048");
        addApp(apps,true,AppIds.number65536, "65536", "Puzzle game", "com.example.number65536");
    }

    /**
     * Both entries pass false for hasGoogleAds, so they appear only when ads are disabled. The
     * second shares its package with the entry added by addExpenseApps, so with ads off that
     * package is listed twice.
     */
    public void addLocalizedApps(ArrayList apps) {
        addApp(apps,false,AppIds.octoExpense, "\u516b\u9054\u901a\u8a18\u5e33", "\u7528NFC\u8b80\u53d6\u516b\u9054\u901a\u5361\u7684\u9918\u984d\u53ca\u8a18\u5e33", "com.example.octo_expense");
        addApp(apps,false,AppIds.easyExpense, "\u8d85\u7c21\u6613\u8a18\u5e33", "\u8a18\u9304\u6536\u5165\u548c\u652f\u51fa,\u8a08\u7b97\u6708\u7d50\u9918", "com.example.easyexpense");
    }

    public void addTimerApps(ArrayList apps) {
        addApp(apps, true, AppIds.cubeTimer, "Cube Timer", "Records time for magic cube", "com.example.cubetimer");
        addApp(apps, true, AppIds.sdRefresh, "SD Refresh", "Refresh files in SDCard", "com.example.sdrefresh");
    }

    public void addScoreApps(ArrayList apps) {
        addApp(apps,true, AppIds.myBowling, "My Bowling", "Record bowling score/ pin location", "com.example.mybowling");
        addApp(apps,true, AppIds.archery, "Archery Score Keeper", "Keep track archery score", "com.example.archery");
    }

    public void addSecurityApps(ArrayList apps) {
        addApp(apps,true,AppIds.secureDelete, "Secure delete", "Deleted files CANNOT be recovered", "com.example.securedelete");
        addApp(apps,true,AppIds.creditCardVerifier, "Credit Card Verifier", "To check validity of credit card", "com.example.creditcardverifier");
    }

}
