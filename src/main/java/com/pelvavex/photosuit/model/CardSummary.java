package com.pelvavex.photosuit.model;

import com.google.gson.annotations.SerializedName;

/**
 * One card type and its number of saved cards; each SerializedName gives the key its field maps to.
 */
public class CardSummary {

    @SerializedName(value = "card_name")
    public String cardType;

    @SerializedName(value = "card_count")
    public int count;

    @SerializedName(value = "color")
    public String color;
}
