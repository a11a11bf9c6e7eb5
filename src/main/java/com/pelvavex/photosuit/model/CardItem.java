/*
 * Holds one saved card: an id, the owner's name, the card type, and the front and back images as
 * encoded bytes. The object cannot be changed after it is built, and the getters return the stored
 * arrays themselves, not copies.
 */
package com.pelvavex.photosuit.model;

/**
 * One saved card: a row of IdCardDbHelper, with the encoded front and optional back image.
 */
public class CardItem {

    private int id;
    private String username;
    private String cardType;
    private byte[] frontImage;
    /**
     * Null for front-only card types, as frontOnlyTypeSavesWithNullBack shows.
     */
    private byte[] backImage;

    /**
     * For a card built without an id; it sets id to 0.
     */
    public CardItem(String username, String cardType, byte[] frontImage, byte[] backImage) {
        this(0, username, cardType, frontImage, backImage);
    }

    public CardItem(int id, String username, String cardType, byte[] frontImage, byte[] backImage) {
        this.id = id;
        this.username = username;
        this.cardType = cardType;
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Returns the stored array itself, so changes made by a caller affect this item.
     */
    public byte[] getFrontImage() {
        return frontImage;
    }

    public byte[] getBackImage() {
        return backImage;
    }
}
