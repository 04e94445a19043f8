package com.draleza.tablet;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the ad service, which is not rebuilt: no ad SDK is in the app, so the full-screen
 * ad MainActivity.showPopUpAd() shows is a plain panel saying so, with a close button. The panel is
 * built in code and needs no layout.
 */
public class AdDialogFragment extends DialogFragment {

    /**
     * Android recreates the fragment through this no-argument constructor, so it stays public and
     * empty.
     */
    public AdDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is created, so the full-screen theme applies.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);

        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.DKGRAY);
        // This is 32 dp in pixels. The cast truncates, so density 1.5 gives 48 and density 2.0
        // gives 64.
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(getActivity());
        text.setText("Ad stand-in: the ad service is not part of this build.");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        panel.addView(text);

        Button closeBtn = new Button(getActivity());
        closeBtn.setText("Close");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(closeBtn);

        // The panel sits centred in the black root, and the theme makes the root fill the screen.
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
