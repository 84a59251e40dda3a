/*
 * Shows a sortable satellite table whose data comes from the LiveData of the FixViewModel returned
 * by FixViewModel.getInstance(). Each emitted FixData that is a GPS or GNSS status is turned into
 * a Bundle and unpacked into masks and per-satellite arrays. These are built into a fresh
 * GpsStatusData list, which goes to a GpsStatusAdapter24 and is then sorted by updateList.
 * Radio-group changes re-sort the current list in place, and since the adapter holds the same list
 * object, the new order shows after notifyDataSetChanged.
 */
package app.gpsstatus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.norritec.data.GpsStatusData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.util.ArrayList;
import java.util.Collections;

import app.nmea.FixData;
import app.nmea.FixViewModel;
import app.util.Logger;

public class GpsStatusViewModelFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    Myapp app;
    /**
     * The five-column adapter, which has no flag column.
     */
    private GpsStatusAdapter24 adapter;
    Context context = null;
    /**
     * Replaced on every accepted status and shared with the adapter by reference.
     */
    ArrayList satellites = new ArrayList();
    FixViewModel statusViewModel;
    RadioGroup colRadioGroup, orderRadioGroup;

    /**
     * The latest unpacked status, overwritten each time onStatusChanged gets a non-null bundle.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.error("nmea", "DetialMap:onCreateView");
        context = getActivity();
        View v = inflater.inflate(R.layout.fragment_gps_status_ex24, container, false);
        // Views and the adapter are set up before observing, because LiveData can deliver its
        // current value as soon as the observer becomes active, and that delivery calls
        // updateList.
        initViews(v);
        app = (Myapp) getActivity().getApplication();
        if (savedInstanceState != null) {
            Logger.warning("nmea", "savedInstanceState restore:");
        }

        // Initialize the ViewModel
        statusViewModel = FixViewModel.getInstance();
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so onDestroyView needs no manual unsubscribe and callbacks never reach a discarded list.
        statusViewModel.getLiveData().observe(getViewLifecycleOwner(),new Observer<FixData>() {
            @Override
            public void onChanged(FixData fixData) {
                onStatusChanged(fixData);
            }
        });

        return v;
    }

     @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.error("GpsStatusActivity", "");
    }

    /**
     * Direction is ascending only when rad_asc is checked, otherwise descending. With no column
     * selected, no sort runs, but the adapter is still notified. For example, rad_elev with
     * rad_asc runs sortByElevation(true).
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
        // The single adapter instance. onStatusChanged swaps its list through setSatellites.
        adapter = new GpsStatusAdapter24(getActivity());

        lv.setAdapter(adapter);

        colRadioGroup = v.findViewById(R.id.rg_col);
        colRadioGroup.setOnCheckedChangeListener(this);

        orderRadioGroup = v.findViewById(R.id.rg_order);
        orderRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * The sort is in place and stable. Equal keys keep their earlier order, and the adapter sees
     * the result through the shared list.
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
        // Fires for either radio group and re-sorts whatever list is current.
        updateList();
    }

    /**
     * FixData that is neither a GPS nor a GNSS status is ignored, leaving the table unchanged. A
     * GPS status is converted with toGpsStatusBundle(0), otherwise the GNSS form is used, and both
     * are read with the same keys below.
     */
    public void onStatusChanged(FixData fixData) {
        Logger.debug("GpsStatusActivity","viewModelHandle: " + fixData.source.ordinal());
        if (fixData.isGpsStatus() || fixData.isGnssStatus()) {
            Bundle bundle = null;
            if (fixData.isGpsStatus()) {
                bundle = fixData.toGpsStatusBundle(0);
            } else {
                bundle = fixData.toGnssStatusBundle();
            }
            // A null bundle leaves the fields and the table untouched.
            if (bundle!=null) {
                int event = bundle.getInt("event");
                int getTimeToFirstFix = bundle.getInt("getTimeToFirstFix");
                int getMaxSatellites = bundle.getInt("getMaxSatellites");
                // Keys missing from the bundle read as 0 or null.
                svCount = bundle.getInt("mSvCount");
                ephemerisMask = bundle.getInt("mEphemerisMask");
                almanacMask = bundle.getInt("mAlmanacMask");
                usedInFixMask = bundle.getInt("mUsedInFixMask");
                prns = bundle.getIntArray("mPrns");
                snrs = bundle.getFloatArray("mSnrs");
                elevations = bundle.getFloatArray("mSvElevations");
                azimuths = bundle.getFloatArray("mSvAzimuths");
                // API above 24 extra info
                boolean bAboveAPI24_status = bundle.getBoolean("bAPIAbove24_status");
                // Types are read only when the flag is set. Otherwise svTypes keeps its last
                // value, which createSatelliteList never uses.
                if (bAboveAPI24_status) {
                    svTypes = bundle.getIntArray("mSV_Type");
                }

                // Only the named builder is given svTypes. The choice depends solely on the
                // bundle's flag.
                if (bAboveAPI24_status) {
                    satellites = GpsStatusData.createSatelliteListWithNames(svCount, ephemerisMask, almanacMask, usedInFixMask, prns, snrs, elevations, azimuths, svTypes);
                } else {
                    satellites = GpsStatusData.createSatelliteList(svCount, ephemerisMask, almanacMask, usedInFixMask, prns, snrs, elevations, azimuths);
                }
                // The adapter must get the new list before updateList sorts it in place and
                // notifies the adapter.
                adapter.setSatellites(satellites);
                updateList();
            }
        }
    }
}
