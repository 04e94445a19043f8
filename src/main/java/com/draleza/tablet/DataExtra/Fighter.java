package com.draleza.tablet.DataExtra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for one fighter of a match. The height and weight strings are never null, since
 * the fight view calls isEmpty on them; "" hides them.
 */
public class Fighter {

    @SerializedName("id")
    @Expose
    private int id;
    /**
     * Unlike the height and weight strings, the name has no default.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    /**
     * Wins, losses and draws are 0 when missing, so a missing record reads as 0-0-0.
     */
    @SerializedName("wins")
    @Expose
    private int wins;
    @SerializedName("losses")
    @Expose
    private int losses;
    @SerializedName("draws")
    @Expose
    private int draws;
    /**
     * Feet and inches, for example 6' 1".
     */
    @SerializedName("height_fi")
    @Expose
    private String heightFi = "";
    @SerializedName("height_cm")
    @Expose
    private String heightCm = "";
    @SerializedName("weight_lb")
    @Expose
    private String weightLb = "";
    @SerializedName("weight_kg")
    @Expose
    private String weightKg = "";
    /**
     * A JSON null overwrites this list, and getImages then returns null.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images = new ArrayList<Image>();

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
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return
     * The nickname, may be null
     */
    public String getNickname() {
        return nickname;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getDraws() {
        return draws;
    }

    /**
     *
     * @return
     * The height in feet and inches, "" when it is null
     */
    public String getHeightFi() {
        // The "" default covers a missing key, and the check covers a JSON null.
        return heightFi != null ? heightFi : "";
    }

    /**
     *
     * @return
     * The height in cm, "" when it is null
     */
    public String getHeightCm() {
        return heightCm != null ? heightCm : "";
    }

    /**
     *
     * @return
     * The weight in lb, "" when it is null
     */
    public String getWeightLb() {
        return weightLb != null ? weightLb : "";
    }

    /**
     *
     * @return
     * The weight in kg, "" when it is null
     */
    public String getWeightKg() {
        return weightKg != null ? weightKg : "";
    }

    /**
     *
     * @return
     * The images
     */
    public List<Image> getImages() {
        return images;
    }

}
