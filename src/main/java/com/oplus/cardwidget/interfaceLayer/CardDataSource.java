/*
 * Extends the card repository with callback-based observation. A single card's data arrives as raw
 * bytes, a list of card ids arrives as one CardDataList, and a given byte array is delivered to
 * its callback as the typed card data T. unObserve ends the subscription for one card id.
 */
package com.oplus.cardwidget.interfaceLayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

import com.oplus.cardwidget.domain.data.CardRepository;
import com.oplus.cardwidget.domain.data.entity.CardData;
import com.oplus.cardwidget.domain.data.entity.CardDataList;

public interface CardDataSource<T extends CardData> extends CardRepository {
    void observe(String cardId, Function1<? super byte[], Unit> callback);

    void observeAll(List<String> cardIds, Function1<? super CardDataList, Unit> callback);

    void observeBytes(byte[] bytes, Function1<? super T, Unit> callback);

    void unObserve(String cardId);
}
