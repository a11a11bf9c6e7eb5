package com.pelvavex.photosuit.model;

import com.pelvavex.photosuit.annotation.FieldName;

/**
 * One card type and its number of saved cards; each FieldName gives the key its field maps to.
 */
public class CardSummary {

    @FieldName(value = "card_name")
    public String cardType;

    @FieldName(value = "card_count")
    public int count;

    @FieldName(value = "color")
    public String color;
}
