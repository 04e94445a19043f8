package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for one card of a fight (for example "Main Card"), holding its matches.
 */
public class Card {

    /**
     * The title is null when the key is missing.
     */
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("matches")
    @Expose
    private List<Match> matches = new ArrayList<Match>();

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @return
     * The matches, never null
     */
    public List<Match> getMatches() {
        // A JSON null overwrites the field's initializer, so an empty list replaces it here.
        if (matches == null) {
            matches = new ArrayList<Match>();
        }
        return matches;
    }

}
