/*
 * Base activity that, on each create, locks the orientation to landscape in whichever direction
 * the sensor reports. It also initializes DataManager's shared instance with this activity.
 */
package com.draleza.tablet.Support;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.draleza.tablet.DatabaseObjects.DataManager;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        DataManager.initializeSharedInstance(this);
    }
}
