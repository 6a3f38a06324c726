// Stand-in for the card-widget SDK's repository type: the common parent of the card data sources.
package com.oplus.cardwidget.domain.data;

public interface CardRepository {
}
