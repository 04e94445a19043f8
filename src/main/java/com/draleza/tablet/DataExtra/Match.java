/*
 * Gson-mapped record of one bout: id, winner id and win method, referee, weight class, round
 * count, time, submission, belt and fighters, each with a getter and setter. getWinTypeForDisplay
 * shortens the win method for display. The fighters list starts empty and can be replaced.
 */
package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Match {

    @SerializedName("id")
    @Expose
    private int id;
    /**
     * A primitive, so it reads 0 when the JSON omits it.
     */
    @SerializedName("winner_id")
    @Expose
    private int winnerId;
    @SerializedName("winner_type")
    @Expose
    private String winnerType;
    @SerializedName("referee")
    @Expose
    private String referee;
    @SerializedName("weight_class")
    @Expose
    private String weightClass;
    /**
     * Also a primitive, so a missing round count reads as 0.
     */
    @SerializedName("n_of_rounds")
    @Expose
    private int nOfRounds;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("submission")
    @Expose
    private String submission;
    @SerializedName("belt")
    @Expose
    private String belt;
    @SerializedName("fighters")
    @Expose
    private List<Fighter> fighters = new ArrayList<Fighter>();

    /**
     *
     * @return
     * The id
     */
    public int getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The fighters
     */
    public List<Fighter> getFighters() {
        return fighters;
    }

    /**
     *
     * @param fighters
     * The fighters
     */
    public void setFighters(List<Fighter> fighters) {
        this.fighters = fighters;
    }

    /**
     *
     * @return
     * The winnerId
     */
    public int getWinnerId() {
        return winnerId;
    }

    /**
     *
     * @param winnerId
     * The winner_id
     */
    public void setWinnerId(int winnerId) {
        this.winnerId = winnerId;
    }

    /**
     *
     * @return
     * The winnerType
     */
    public String getWinnerType() {
        return winnerType;
    }

    /**
     *
     * @param winnerType
     * The winner_type
     */
    public void setWinnerType(String winnerType) {
        this.winnerType = winnerType;
    }

    /**
     *
     * @return
     * The referee
     */
    public String getReferee() {
        return referee;
    }

    /**
     *
     * @param referee
     * The referee
     */
    public void setReferee(String referee) {
        this.referee = referee;
    }

    /**
     *
     * @return
     * The weightClass
     */
    public String getWeightClass() {
        return weightClass;
    }

    /**
     *
     * @param weightClass
     * The weight_class
     */
    public void setWeightClass(String weightClass) {
        this.weightClass = weightClass;
    }

    /**
     *
     * @return
     * The nOfRounds
     */
    public int getNOfRounds() {
        return nOfRounds;
    }

    /**
     *
     * @param nOfRounds
     * The n_of_rounds
     */
    public void setNOfRounds(int nOfRounds) {
        this.nOfRounds = nOfRounds;
    }

    /**
     *
     * @return
     * The time
     */
    public String getTime() {
        return time;
    }

    /**
     *
     * @param time
     * The time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     *
     * @return
     * The submission
     */
    public String getSubmission() {
        return submission;
    }

    /**
     *
     * @param submission
     * The submission
     */
    public void setSubmission(String submission) {
        this.submission = submission;
    }

    /**
     *
     * @return
     * The belt
     */
    public String getBelt() {
        return belt;
    }

    /**
     *
     * @param belt
     * The belt
     */
    public void setBelt(String belt) {
        this.belt = belt;
    }

    /**
     * Checks a fixed set of full method names, ignoring case, and returns a short form; anything
     * else comes back unchanged. Example: "Split Decision" gives "sp. decision", while "KO" stays
     * "KO". winnerType must be non-null, because each check calls equalsIgnoreCase on it.
     */
    public String getWinTypeForDisplay()
    {
        String result = winnerType;

        if(winnerType.equalsIgnoreCase("Unanimous Decision")) {
            result = "un. decision";
        }
        else if(winnerType.equalsIgnoreCase("majority decision")) {
            result = "maj. decision";
        }
        else if(winnerType.equalsIgnoreCase("split decision")) {
            result = "sp. decision";
        }
        else if(winnerType.equalsIgnoreCase("split draw")) {
            result = "sp. draw";
        }
        else if(winnerType.equalsIgnoreCase("majority draw")) {
            result = "maj draw";
        }
        else if(winnerType.equalsIgnoreCase("")) {
            result = "draw";
        }
        else if(winnerType.equalsIgnoreCase("")) {
            result = "no contest";
        }

        return result;
    }
}
