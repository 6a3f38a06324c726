package com.oplus.cardwidget.interfaceLayer;

import unsigned.a0_2;

import java.util.List;

import s7.l_2;
import com.oplus.cardwidget.domain.data.CardRepository;
import com.oplus.cardwidget.domain.data.entity.CardData;
import com.oplus.cardwidget.domain.data.entity.CardDataList;

/**
 * T is the CardData subtype that observeBytes hands to its callback.
 */
public interface CardDataSource<T extends CardData> extends CardRepository {
    void observe(String str, l_2<? super byte[], a0_2> callback);

    void observeAll(List<String> list, l_2<? super CardDataList, a0_2> callback);

    void observeBytes(byte[] bytes, l_2<? super T, a0_2> callback);

    void unObserve(String str);
}
