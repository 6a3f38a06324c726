// Stand-in for the card-widget SDK's list of card data entities.
package com.oplus.cardwidget.domain.data.entity;

import java.util.ArrayList;
import java.util.List;

public class CardDataList {
    public final List<CardData> cards = new ArrayList<>();
}
