/*
 * Shows five on/off switches for the scanner's stored settings: sound, copy, history, focus and
 * URL. Each switch is set from a SessionPreferences getter when the view is built. Any later
 * toggle is written back through the matching setter, so the screen and the stored values stay in
 * step.
 */
package com.ralvilix.scanner.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.SessionPreferences;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat soundSwitch, copySwitch, historySwitch, focusSwitch, urlSwitch;
    /**
     * Built again each time the view is created, from the hosting activity. It is used both to
     * read the starting state and to store every toggle.
     */
    private SessionPreferences preferences;

    /**
     * Must run on the freshly inflated layout, because every switch is looked up by id inside the
     * view v.
     */
    private void initViews(View v) {
        preferences = new SessionPreferences(getActivity());
        soundSwitch = (SwitchCompat) v.findViewById(R.id.swSound);
        copySwitch = (SwitchCompat) v.findViewById(R.id.swCopy);
        historySwitch = (SwitchCompat) v.findViewById(R.id.swHistory);
        focusSwitch = (SwitchCompat) v.findViewById(R.id.swFocus);
        urlSwitch = (SwitchCompat) v.findViewById(R.id.swUrl);

        soundSwitch.setChecked(preferences.isSoundEnabled());
        copySwitch.setChecked(preferences.isCopyEnabled());
        historySwitch.setChecked(preferences.isHistoryEnabled());
        focusSwitch.setChecked(preferences.isFocusEnabled());
        urlSwitch.setChecked(preferences.isUrlEnabled());

        // Listeners are attached only after all five setChecked calls. This way, restoring the
        // stored state does not fire onCheckedChanged and write the same values straight back.
        soundSwitch.setOnCheckedChangeListener(this);
        copySwitch.setOnCheckedChangeListener(this);
        historySwitch.setOnCheckedChangeListener(this);
        focusSwitch.setOnCheckedChangeListener(this);
        urlSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (compoundButton == soundSwitch) {
            preferences.setSoundEnabled(isChecked);
        } else if (compoundButton == copySwitch) {
            preferences.setCopyEnabled(isChecked);
        } else if (compoundButton == historySwitch) {
            preferences.setHistoryEnabled(isChecked);
        } else if (compoundButton == focusSwitch) {
            preferences.setFocusEnabled(isChecked);
        } else if (compoundButton == urlSwitch) {
            preferences.setUrlEnabled(isChecked);
        }
    }
}
