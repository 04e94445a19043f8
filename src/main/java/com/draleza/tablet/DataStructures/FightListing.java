package com.draleza.tablet.DataStructures;

import com.draleza.tablet.DataExtra.FightListingResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a /fights/ response. Only the listing results are read; the envelope keys are
 * ignored.
 */
public class FightListing {

    /**
     * The JSON key "fights" maps to fightsFeatures.
     */
    @Expose
    @SerializedName("fights")
    private List<FightListingResult> fightsFeatures = new ArrayList<FightListingResult>();

    /**
     * Listing results, each with its featured and regular events. Later pages assume exactly one.
     *
     * @return List of FightListingResult, never null
     */
    public List<FightListingResult> getFightsFeatures() {
        // An explicit "fights": null makes Gson overwrite the initializer with null. Callers that
        // take index 0 must still handle an empty list.
        if (fightsFeatures == null) {
            fightsFeatures = new ArrayList<FightListingResult>();
        }
        return fightsFeatures;
    }
}
