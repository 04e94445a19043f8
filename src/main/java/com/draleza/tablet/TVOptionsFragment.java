package com.draleza.tablet;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draleza.tablet.Common.ActivityUtils;
import com.draleza.tablet.DataStructures.ConfigListing;
import com.draleza.tablet.Support.FnConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TVOptionsFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = TVOptionsFragment.class.getSimpleName();
    private static final String FRAGTAG_TIMEZONE_OPTIONS = "options";

    private OnTVOptionsInteractionListener mTVOptionsListener;

    private TextView timezoneSpinner;
    private ArrayAdapter<String> mTimezoneAdapter;
    private String[] mTimezonesArray;
    private List<ConfigListing.TimeZone> mTimeZones;
    private String mLastTimezone;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of this fragment
     */
    public static TVOptionsFragment newInstance() {

        return new TVOptionsFragment();
    }

    public TVOptionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter indices line up with mTimeZones for the first mTimeZones.size() entries;
        // convertToGMTBased relies on that to map a row back to its offset.
        mTimeZones = FnConfig.get().getTimeZones();
        ArrayList<String> items = FnConfig.getTimeZoneStrings();
        mTimezonesArray = new String[items.size()];
        int i = 0;
        for(String item : items) {
            mTimezonesArray[i] = item;
            i++;
        }

        mTimezoneAdapter = new ArrayAdapter<String>(getActivity(),R.layout.list_item_search,
                mTimezonesArray);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.fragment_tv_options, container, false);
        RadioGroup mRegionOptions = (RadioGroup) fragView.findViewById(R.id.region_radiogroup);
        mRegionOptions.setOnCheckedChangeListener(this);
        mRegionOptions.check(R.id.action_na);

        fragView.findViewById(R.id.action_intl).setOnClickListener(this);
        fragView.findViewById(R.id.action_na).setOnClickListener(this);

        // set the timezone spinner values
        timezoneSpinner = (TextView) fragView.findViewById(R.id.spinner_timezone);
        // The last entry of the list is shown first; this throws if the configured list is empty.
        mLastTimezone = mTimezonesArray[mTimezonesArray.length - 1];
        timezoneSpinner.setText(mLastTimezone);
        timezoneSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog();
            }
        });

        fragView.findViewById(R.id.action_timezone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timezoneSpinner.performClick();
            }
        });

        return fragView;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // The listener is bound in onStart, so clicks before the first onStart would hit a
            // null listener.
            mTVOptionsListener = (OnTVOptionsInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(TAG + " must implement OnTVOptionsInteractionListener");
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        for (int i = 0; i < group.getChildCount(); i++){
            TextView view = (TextView) group.getChildAt(i);
            // Selection state mirrors the checked id so only the chosen option is drawn as
            // selected.
            view.setSelected(view.getId() == checkedId);
         }
    }

    @Override
    public void onClick(View v) {

        // The clicked view's parent must be the RadioGroup, and each option must be a ToggleButton
        // carrying a tag, or the casts and toString below fail.
        int checkedId = ((RadioGroup)v.getParent()).getCheckedRadioButtonId();

        // if we are already on this option
        if(v.getId() == checkedId) {
            ((ToggleButton)v).setChecked(true);
        } else {

            // Uncheck all other radio group items
            ((RadioGroup)v.getParent()).check(v.getId());

            // show the correct streams
            mTVOptionsListener.onFilterSelected(v.getTag().toString());
        }
    }

    /**
     * Show the dialog for the timezones, placed at the timezone spinner
     * with a light dim behind it
     */
    private void showTimezoneDialog() {

        // build the dialog adapter
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(mTimezoneAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selection = mTimezonesArray[which];

                // only take action if its a different timezone
                if(!selection.equals(mLastTimezone)) {
                    // update the dialog result
                    mLastTimezone = selection;
                    timezoneSpinner.setText(selection);

                    // convert to a GMT-based timezone id
                    String gmtBasedTimezone = convertToGMTBased(selection, which);

                    mTVOptionsListener.onTimeZoneSelected(gmtBasedTimezone);
                }
            }
        });

        // bring up the dialog with calculated placement and size
        Dialog alert = builder.create();
        alert.show();

        // Placement is read after show() so the window exists; the status bar height is subtracted
        // because window y is measured below it.
        final int[] pos = new int[2];
        timezoneSpinner.getLocationOnScreen(pos);
        final int mDialogX = pos[0];
        final int mDialogY = pos[1] - ActivityUtils.getStatusBarHeight(getActivity());

        Window w = alert.getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        params.x = mDialogX;
        params.y = mDialogY;
        params.dimAmount = 0.2f;
        w.setGravity(Gravity.TOP | Gravity.LEFT);
        // Fixed width of 200 pixels, not density scaled; height follows the list.
        w.setLayout(200, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private String convertToGMTBased(String pSelection, int which) {

        // if the selection is a GMT-based selection
        String result = pSelection;
        // Rows past the configured zones have no offset entry, so only the literal "local" entry
        // is resolved; any other extra row is returned unchanged.
        if(which < mTimeZones.size()) {

            // get the offset in seconds
            int offset = mTimeZones.get(which).getDifferenceToGMT();

            // get the possible timezones for the difference to gmt
            String[] possibleTimeZones = TimeZone.getAvailableIDs(offset * 1000);

            // if there is any result
            if(possibleTimeZones.length > 0) {

                // The first matching ID is taken; any zone with the same raw offset is treated as
                // equivalent, ignoring daylight rules.
                result = possibleTimeZones[0];
            }
        } else if(pSelection.equalsIgnoreCase("local")) {

            result = TimeZone.getDefault().getID();
        }

        return result;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnTVOptionsInteractionListener {

        public void onFilterSelected(String pNetworkTag);

        public void onTimeZoneSelected(String pTimeZoneString);
    }
}
