// Stand-in for the card-widget SDK's card data entity: one card's id and its data bytes.
package com.oplus.cardwidget.domain.data.entity;

public class CardData {
    public final String cardId;
    public final byte[] data;

    public CardData(String cardId, byte[] data) {
        this.cardId = cardId;
        this.data = data;
    }
}
