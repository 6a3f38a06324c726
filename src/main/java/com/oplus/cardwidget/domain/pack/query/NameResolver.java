package com.oplus.cardwidget.domain.pack.query;

import unsigned.k_2;

public interface NameResolver {
    k_2<String, Integer> resolve(String str);
}
