/*
 * Builds a grouped catalogue of app listings and opens the store page of the tapped one. onCreate
 * reads EN_APP and TITLE from the launching intent, then calls one group method per category in a
 * fixed order. Each group method collects ListItem entries through addEntry and appends its
 * ItemGroup to groups only when it got at least one entry. A GroupedAdapter displays groups, and a
 * click maps the flat list position back to a group and item and fires an ACTION_VIEW Intent for
 * that item's market URI, with a toast when nothing can handle it.
 */
package com.norritec.more_app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.ui.AppIds;
import app.ui.EdgeToEdge;
import app.ui.GroupedAdapter;
import app.ui.ItemGroup;
import app.ui.ItemPosition;
import app.ui.LayoutIds;
import app.ui.ListItem;
import app.ui.StyleIds;
import com.norritec.nmeatools.R;

/**
 * groups is filled once in onCreate and shared by the adapter and the click listener, so its order
 * governs both the display and the lookup.
 */
public class Activity_moreapp extends AppCompatActivity {
    ArrayList<ItemGroup> groups;
    Context context = this;
    GroupedAdapter adapter;
    String title = "";
    ListItem selected_item;
    /**
     * When true, only entries passed with en_show true are listed; when false, every entry is
     * listed.
     */
    boolean en_app;

    public Activity_moreapp() {
        groups = new ArrayList<>();
        adapter = null;
    }

    /**
     * The fourth ListItem argument is a market URI built from packageName; the click handler later
     * parses it as detail. Example: with en_app true, an entry passed en_show false is skipped;
     * with en_app false, it is added.
     */
    public void addEntry(ArrayList<ListItem> items, boolean en_show, int icon, String main, String detail, String packageName) {
        if (en_app) {
            if (en_show) {
                items.add(new ListItem(icon, main, detail, "market://details?id=" + packageName));
            }

        } else {
            items.add(new ListItem(icon, main, detail, "market://details?id=" + packageName));
        }
    }


    /**
     * Each group method builds a fresh list and adds a new ItemGroup, so calling one twice would
     * show the group twice; onCreate calls each once.
     */
    public void addDataLoggerGroup() {
        ItemGroup group1 = new ItemGroup("Data Logger");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconGpsLogger, "GPS Logger Lite", "Log gps data into SD card", "com.sampledev.gpsloggerlite");
        addEntry(items1, true, AppIds.iconNmeaTools, "NMEA Tools", "Log raw NMEA sentences into SD card", "com.sampledev.nmeapaserpro");
        addEntry(items1, true, AppIds.iconGsensorLogger, "G-Sensor Logger", "Log accelerometer data CSV file", "com.sampledev.gsensor_debug");

        group1.setItems(items1);

        // Empty groups are left out, so no header appears without entries beneath it.
        if (items1.size() != 0) groups.add(group1);
    }

    /**
     * All three entries pass en_show true, so this group appears whatever en_app is.
     */
    public void addMathsGroup() {
        ItemGroup group1 = new ItemGroup("Maths");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconLinearEquation, "Linear Equations", "Solver linear equations", "com.sampledev.linearequation");
        addEntry(items1, true, AppIds.iconQuadratic, "Quadratic Equations", "Solve quadratic equations showing real roots and complex roots", "com.sampledev.quadratic");
        addEntry(items1, true, AppIds.iconCubicEquation, "Cubic Equations", "Solve cubic equations showing real roots and complex roots", "com.sampledev.cubicequation");
        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);
    }

    public void addElectronicsGroup() {
        ItemGroup group1 = new ItemGroup("Electronics");
        ArrayList<ListItem> items1 = new ArrayList<>();

        // Detail text may span several bullet lines joined with \r\n; it reaches ListItem as one
        // string.
        addEntry(items1, true, AppIds.iconArduinoWorkshop, "Arduino workshop",
                "\u2022 Displays, sensors, automation, IoT projects and more...\r\n", "com.sampledev.arduinoworkshop");

        addEntry(items1, true, AppIds.iconMakerProjects, "Maker projects 360",
                "\u2022 Support 8051, Atmega16, Arduino Uno, NodeMCU, STM32, Raspberry Pi\r\n" +
                        "\u2022 Displays, sensors, automation, IoT projects\r\n", "com.sampledev.mymakerproject");

        addEntry(items1, true, AppIds.icon8051Tutorial, "8051 tutorial",
                "21 projects with C source code\r\n" +
                        "\u2022 8051 C language\r\n" +
                        "\u2022 Baud calculator\r\n" +
                        "\u2022 Auto generate C source code of timer mode 0,1,2\r\n" +
                        "\u2022 Generate data pattern of 8x8 LED matrix\r\n" +
                        "\u2022 21 projects including LED, buzzer, key switch, external interrupt, 7-segment display, 8x8 led matrix, timer (mode 0,1,2), 4x4 keypad, piano, serial debug monitor, 16x2 LCM, eeprom,etc\r\n"
                , "com.sampledev.C8051_tutoriallite");

        addEntry(items1, true, AppIds.icon8051Studio, "8051 Studio",
                "Generate C source code by a few clicks\r\n" +
                        "\u2022 Support led, key switch, keypad, LCM, etc\r\n" +
                        "\u2022 Fast timer 0,1 setting\r\n" +
                        "\u2022 Pin conflict detection\r\n", "com.sampledev.C8051_studiopro");

        addEntry(items1, true, AppIds.iconAvrTutorial, "AVR Tutorial",
                "Generate C source code by a few clicks\r\n" +
                        "\u2022 Support led, key switch, keypad, LCM, etc\r\n" +
                        "\u2022 Fast timer, uart setting\r\n" +
                        "\u2022 Pin conflict detection\r\n", "com.sampledev.atmega_tutoriallite");

        addEntry(items1, true, AppIds.iconTimer555, "Timer 555 Calculator", "Calculate 555 astable and monostable circuit", "com.sampledev.timer555calculator");

        addEntry(items1, true, AppIds.iconEeCalculator, "EE calculator",
                "Collection of basic electronic calculators\r\n" +
                        "\u2022 Resistor in series / parallel\r\n" +
                        "\u2022 Ratio R1/R2, voltage divider\r\n" +
                        "\u2022 Ohm's Law calculation\r\n" +
                        "\u2022 Star-delta conversion\r\n" +
                        "\u2022 RC charging circuit\r\n" +
                        "\u2022 RC, RL, LC Filter\r\n" +
                        "\u2022 Timer 555 circuit\r\n", "com.sampledev.eecalculator");

        addEntry(items1, true, AppIds.iconVoltageRegulator, "Voltage Regulator",
                "\u2022 To find out resistors making a desired output voltage\r\n" +
                        "\u2022 Calculate resistor values / output voltage\r\n" +
                        "\u2022 Export result to CSV file\r\n", "com.sampledev.regulator");

        addEntry(items1, true, AppIds.iconRcCircuit, "RC Circuit",
                "1.Calculate time constant by R and\n" +
                        "2. Calculate cutoff frequency by resistor and capacitor values", "com.sampledev.rccircuit");

        addEntry(items1, true, AppIds.iconLcCircuit, "LC Circuit",
                "Calculate resonant frequency by capacitor and inductor values", "com.sampledev.lccircuit");


        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);

    }

    /**
     * A single entry with multi-line detail; it is listed whatever en_app is, since en_show is
     * true.
     */
    public void addFinanceGroup() {
        ItemGroup group1 = new ItemGroup("Finance");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconEasyExpense, "Easy Expese",
                "\u2022 Keep tracks of income and expense\r\n" +
                        "\u2022 Customize income and expense categories\r\n" +
                        "\u2022 Report generation\r\n" +
                        "\u2022 Export to CSV file\r\n", "com.sampledev.easyexpense");

        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);

    }

    /**
     * A one-entry group; it is always added because its entry passes en_show true.
     */
    public void addGameGroup() {
        ItemGroup group1 = new ItemGroup("Game");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconNumber65536, "65536", "Puzzle game", "com.sampledev.number65536");

        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);

    }

    /**
     * The only entry passed en_show false, so this group appears only when en_app is false, for
     * example when the caller's extras lack EN_APP.
     */
    public void addRegionGroup() {
        ItemGroup group1 = new ItemGroup("香港");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, false, AppIds.iconHkidVerifier, "香港身份證驗證器", "檢查香港身份證號碼是否正確", "com.sampledev.hkidverifier");

        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);
    }

    /**
     * A one-entry group that is always added.
     */
    public void addMiscGroup() {
        ItemGroup group1 = new ItemGroup("Misc.");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconSdRefresh, "SD Refresh", "Refresh files in SDCard", "com.sampledev.sdrefresh");

        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);

    }

    /**
     * Two entries share the same detail text; each still links to its own package through the URI.
     */
    public void addSportsGroup() {
        ItemGroup group1 = new ItemGroup("Sports");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconSportsTracker, "My Sports Tracker", "Record tracks of your sports such as running, hiking, biking etc", "com.sampledev.mysportstracker");
        addEntry(items1, true, AppIds.iconBowling, "My Bowling", "Record bowling score or pin location in database", "com.sampledev.mybowling");
        addEntry(items1, true, AppIds.iconDuckpin, "Scoreboard for duckpin", "Record bowling score or pin location in database", "com.sampledev.duckpinbowling");
        addEntry(items1, true, AppIds.iconArchery, "Archery Score Keeper", "Keep track score of each session", "com.sampledev.archery");
        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);

    }

    /**
     * The first entry's detail spans two lines joined with \r\n.
     */
    public void addUtilitiesGroup() {
        ItemGroup group1 = new ItemGroup("Utilities");
        ArrayList<ListItem> items1 = new ArrayList<>();

        addEntry(items1, true, AppIds.iconSecureDelete, "Secure delete", "Delete files\r\n" +
                "*** Deleted files CANNOT be recovered ***", "com.sampledev.securedelete");
        addEntry(items1, true, AppIds.iconCubeTimer, "Cube Timer", "Records the time for completion of Rubik 3x3x3, 4x4x4 etc.", "com.sampledev.cubetimer");

        group1.setItems(items1);

        if (items1.size() != 0) groups.add(group1);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutHeader);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //accept bundle
        Bundle bundle = getIntent().getExtras();
        // Defaults to true without extras; with extras, a missing EN_APP reads as false, because
        // Bundle.getBoolean returns false for absent keys.
        en_app = true;
        if (bundle != null) {
            en_app = bundle.getBoolean("EN_APP");
            // A missing TITLE falls back to the string resource StyleIds.styleDialog; with no
            // extras at all the title stays the empty string.
            title = bundle.getString("TITLE");
            if (title == null) title = getString(StyleIds.styleDialog);
        }

        //toolbar
        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title);

        // Setup edge-to-edge display
        EdgeToEdge.applyEdgeToEdge(this);

        // The call order fixes the on-screen group order, from Utilities first to Misc. last.
        addUtilitiesGroup();
        addSportsGroup();
        addDataLoggerGroup();
        addFinanceGroup();
        addElectronicsGroup();
        addRegionGroup();
        addGameGroup();
        addMathsGroup();
        addMiscGroup();

        //listview
        ListView listView = findViewById(R.id.lv);
        // The adapter gets the same groups list, so every group is added before the adapter is
        // attached.
        adapter = new GroupedAdapter(this, groups);
        listView.setAdapter(adapter);

        //listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = listView.getItemAtPosition(position);
                Log.v("Listview", "select " + position);

                //get selected item
                ItemPosition pos = ItemGroup.findPosition(groups, position);

                selected_item = (ListItem) groups.get(pos.groupIndex).getItems().get(pos.itemIndex);

                //uri part
                Uri uri = Uri.parse(selected_item.detail);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // ActivityNotFoundException means no installed app handles the URI; a long toast
                // with the StyleIds.styleDefault text is shown instead.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, getString(StyleIds.styleDefault), Toast.LENGTH_LONG).show();
                }
            }
        });


        // Sets the activity title to the same text given to the toolbar.
        setTitle(title);

    }
}
