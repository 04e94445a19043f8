/*
 * Holds one boolean read from the JSON key showAdOnLaunch, without Expose.
 */
package com.draleza.tablet.DataStructures;

import com.google.gson.annotations.SerializedName;

public class DataTest {
    @SerializedName("showAdOnLaunch")
    boolean showAdOnLaunch;
}
