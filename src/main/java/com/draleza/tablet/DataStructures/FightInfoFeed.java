package com.draleza.tablet.DataStructures;

import com.draleza.tablet.DataExtra.FightInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a /fight/ response. Only the fights are read; the envelope keys are ignored.
 */
public class FightInfoFeed {

    @Expose
    @SerializedName("fights")
    private List<FightInfo> fights = new ArrayList<FightInfo>();

    /**
     * The requested fight, as a list of one (empty when the id is unknown).
     *
     * @return List of FightInfo, never null
     */
    public List<FightInfo> getFights() {
        // An explicit "fights": null makes Gson write null over the initializer, so this guard
        // keeps the never-null promise.
        if (fights == null) {
            fights = new ArrayList<FightInfo>();
        }
        return fights;
    }
}
