/*
 * Shows a sortable satellite table fed by broadcasts. onCreateView builds the list and two radio
 * groups, then registers a receiver for ACTION_GPS and ACTION_STATUS intents, and onDestroyView
 * unregisters it. Each ACTION_STATUS bundle is unpacked into masks and per-satellite arrays. These
 * are built into a fresh GpsStatusData list, which goes to the adapter and is sorted by
 * updateList. Changing either radio group re-sorts the current list, and because fragment and
 * adapter hold the same list object, the in-place sort is exactly what the adapter displays.
 */
package app.gpsstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.norritec.data.GpsStatusData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.util.ArrayList;
import java.util.Collections;

import app.util.Logger;

public class GpsStatusFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    Myapp app;
    private GpsStatusAdapter adapter;
    Context context = null;
    /**
     * Replaced by a new list on every status update. The same object is handed to the adapter, so
     * replacing it without calling adapter.setSatellites would leave the adapter showing the old
     * list.
     */
    ArrayList satellites = new ArrayList();
    StatusReceiver receiver;
    RadioGroup colRadioGroup, orderRadioGroup;

    /**
     * Copies of the latest status bundle, overwritten by each ACTION_STATUS intent that carries
     * extras.
     */
    private int svCount;
    private int[] prns;
    private int[] svTypes;
    private float[] snrs;
    private float[] elevations;
    private float[] azimuths;
    private int ephemerisMask;
    private int almanacMask;
    private int usedInFixMask;

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            Bundle bundle;

            // ACTION_GPS
            if (i.getAction().compareTo("ACTION_GPS") == 0) {
                bundle = i.getExtras();
                if (bundle != null) {
                    Location loc = (Location) bundle.getParcelable("Location");
                }
            }

            // ACTION_STATUS
            if (i.getAction().compareTo("ACTION_STATUS") == 0) {
                bundle = i.getExtras();
                // An intent without extras changes nothing, so the previous table stays on screen.
                if (bundle != null) {
                    int event = bundle.getInt("event");
                    int getTimeToFirstFix = bundle.getInt("getTimeToFirstFix");
                    int getMaxSatellites = bundle.getInt("getMaxSatellites");
                    // Bundle.getInt returns 0 and the array getters return null when a key is
                    // absent.
                    svCount = bundle.getInt("mSvCount");
                    ephemerisMask = bundle.getInt("mEphemerisMask");
                    almanacMask = bundle.getInt("mAlmanacMask");
                    usedInFixMask = bundle.getInt("mUsedInFixMask");
                    prns = bundle.getIntArray("mPrns");
                    snrs = bundle.getFloatArray("mSnrs");
                    elevations = bundle.getFloatArray("mSvElevations");
                    azimuths = bundle.getFloatArray("mSvAzimuths");
                    // API above 24 extra info
                    boolean bAboveAPI24_status=bundle.getBoolean("bAPIAbove24_status");
                    // Types are only sent when the flag is set. Without it, svTypes keeps its last
                    // value, but the createSatelliteList path never reads it.
                    if (bAboveAPI24_status) {
                        svTypes = bundle.getIntArray("mSV_Type");
                    }

                    // The flag picks the list builder. Only createSatelliteListWithNames receives
                    // svTypes.
                    if (bAboveAPI24_status) {
                        satellites = GpsStatusData.createSatelliteListWithNames(svCount, ephemerisMask, almanacMask, usedInFixMask, prns, snrs, elevations, azimuths, svTypes);
                    } else {
                        satellites = GpsStatusData.createSatelliteList(svCount, ephemerisMask, almanacMask, usedInFixMask, prns, snrs, elevations, azimuths);
                    }
                    // The adapter gets the new list before updateList runs. updateList sorts this
                    // same object in place and then notifies the adapter.
                    adapter.setSatellites(satellites);
                    updateList();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.error("nmea", "DetialMap:onCreateView");
        context = getActivity();
        View v = inflater.inflate(R.layout.fragment_gps_status_ex, container, false);
        // initViews must run before the receiver is registered, because a status broadcast calls
        // updateList, which needs the adapter and both radio groups.
        initViews(v);
        app = (Myapp) getActivity().getApplication();
        if (savedInstanceState != null) {
            Logger.warning("nmea", "savedInstanceState restore:");
        }


        // Registered here and unregistered in onDestroyView, so broadcasts arrive only while the
        // adapter and radio groups exist.
        receiver = new StatusReceiver();
        IntentFilter inf = new IntentFilter();
        inf.addAction("ACTION_GPS");
        inf.addAction("ACTION_STATUS");
        // From Android 13 on, a receiver registered at runtime must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getActivity().registerReceiver(receiver, inf, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(receiver, inf);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.error("GpsStatusActivity", "");
        // This pairs with the registration in onCreateView. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Reads both groups on every call. rad_asc gives ascending order, and any other choice,
     * including none, gives descending. With no column checked, the switch matches nothing and the
     * order stays as built, but the adapter is still notified. For example, rad_snr with rad_asc
     * runs sortBySnr(true), which uses SnrAscComparator.
     */
    public void updateList() {
        boolean bAsc = false;
        if (orderRadioGroup.getCheckedRadioButtonId() == R.id.rad_asc) {
            bAsc = true;
        }
        switch (colRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rad_prn:
                sortByPrn(bAsc);
                break;
            case R.id.rad_gnss:
                sortByGnss(bAsc);
                break;
            case R.id.rad_snr:
                sortBySnr(bAsc);
                break;
            case R.id.rad_elev:
                sortByElevation(bAsc);
                break;
            case R.id.rad_azim:
                sortByAzimuth(bAsc);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    public void initViews(View v) {
        ListView lv = v.findViewById(R.id.lv);
        // Creates the only adapter instance. Status updates later replace its list through
        // setSatellites.
        adapter = new GpsStatusAdapter(getActivity());

        lv.setAdapter(adapter);

        colRadioGroup = v.findViewById(R.id.rg_col);
        // The same listener serves both groups, so either change leads to updateList.
        colRadioGroup.setOnCheckedChangeListener(this);

        orderRadioGroup = v.findViewById(R.id.rg_order);
        orderRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Collections.sort is stable and sorts in place, so items with equal keys keep their previous
     * relative order, and the adapter sees the new order without a new list.
     */
    public void sortByPrn(boolean bAsc) {
        if (bAsc)
            Collections.sort(satellites, new GpsStatusData.IdAscComparator());
        else
            Collections.sort(satellites, new GpsStatusData.IdDescComparator());
    }

    public void sortByAzimuth(boolean bAsc) {
        if (bAsc)
            Collections.sort(satellites, new GpsStatusData.AzimuthAscComparator());
        else
            Collections.sort(satellites, new GpsStatusData.AzimuthDescComparator());
    }

    public void sortByElevation(boolean bAsc) {
        if (bAsc)
            Collections.sort(satellites, new GpsStatusData.ElevationAscComparator());
        else
            Collections.sort(satellites, new GpsStatusData.ElevationDescComparator());
    }

    public void sortByGnss(boolean bAsc) {
        if (bAsc)
            Collections.sort(satellites, new GpsStatusData.NameAscComparator());
        else
            Collections.sort(satellites, new GpsStatusData.NameDescComparator());
    }

    public void sortBySnr(boolean bAsc) {
        if (bAsc)
            Collections.sort(satellites, new GpsStatusData.SnrAscComparator());
        else
            Collections.sort(satellites, new GpsStatusData.SnrDescComparator());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        updateList();
    }
}
