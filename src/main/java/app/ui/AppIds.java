package app.ui;

import com.norritec.nmeatools.R;

/**
 * Icons of the more-apps list. No pictures of those apps are bundled: one placeholder serves all.
 */
public abstract class AppIds {
    public static final int iconGpsLogger = R.drawable.ic_moreapp;
    public static final int iconNmeaTools = R.drawable.ic_moreapp;
    public static final int iconGsensorLogger = R.drawable.ic_moreapp;
    public static final int iconLinearEquation = R.drawable.ic_moreapp;
    public static final int iconQuadratic = R.drawable.ic_moreapp;
    public static final int iconCubicEquation = R.drawable.ic_moreapp;
    public static final int iconArduinoWorkshop = R.drawable.ic_moreapp;
    public static final int iconMakerProjects = R.drawable.ic_moreapp;
    public static final int icon8051Tutorial = R.drawable.ic_moreapp;
    public static final int icon8051Studio = R.drawable.ic_moreapp;
    public static final int iconAvrTutorial = R.drawable.ic_moreapp;
    public static final int iconTimer555 = R.drawable.ic_moreapp;
    public static final int iconEeCalculator = R.drawable.ic_moreapp;
    public static final int iconVoltageRegulator = R.drawable.ic_moreapp;
    public static final int iconRcCircuit = R.drawable.ic_moreapp;
    public static final int iconLcCircuit = R.drawable.ic_moreapp;
    public static final int iconEasyExpense = R.drawable.ic_moreapp;
    public static final int iconNumber65536 = R.drawable.ic_moreapp;
    public static final int iconHkidVerifier = R.drawable.ic_moreapp;
    public static final int iconSdRefresh = R.drawable.ic_moreapp;
    public static final int iconSportsTracker = R.drawable.ic_moreapp;
    public static final int iconBowling = R.drawable.ic_moreapp;
    public static final int iconDuckpin = R.drawable.ic_moreapp;
    public static final int iconArchery = R.drawable.ic_moreapp;
    public static final int iconSecureDelete = R.drawable.ic_moreapp;
    public static final int iconCubeTimer = R.drawable.ic_moreapp;
}
