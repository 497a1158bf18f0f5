/*
 * Holds a card's id and its link and image URLs; the constructor gives every field a preset value,
 * and toString prints only the id.
 */
package com.yourcompany.internal;

public class CardStatus {

    public enum Visibility {
        HIDDEN,
        SHOWING
    }

    public String id;
    public String linkUrl;
    public String imageUrl;

    public CardStatus() {
        // The id stays "UNKNOWN" until a caller assigns one.
        id = "UNKNOWN";

        linkUrl = "http://www.amazon.com/Veuve-Clicquot-Yellow-Label-Champagne/dp/B00LCIU7DE/ref=sr_1_1?ie=UTF8&qid=1430848282&sr=8-1&keywords=champagne";
        imageUrl = "http://greatwinenews.com/vineyard/uploads/2012/11/2010_J-bottle-montage_300dpi-1.jpg";
    }

    @Override
    public String toString() {
        return "[CardStatus Id = " + id + "]";
    }
}
