/*
 * Gives static entry points for working with item sequences. One method turns an Iterator into an
 * ItemSequence through IteratorSequenceFactory. The others each forward unchanged to the
 * SequenceOperations method of the same name, which this class also extends.
 */
package app.util.sequence;

import java.util.Iterator;
import java.util.List;

import s7.Callback;

public final class SequenceUtilsKt extends SequenceOperations {
    public static ItemSequence iteratorToSequence(Iterator itemIterator) {
        return IteratorSequenceFactory.fromIterator(itemIterator);
    }

    public static Iterable asIterableView(ItemSequence itemSequence) {
        return SequenceOperations.asIterableView(itemSequence);
    }

    public static boolean containsItem(ItemSequence itemSequence, Object targetItem) {
        return SequenceOperations.containsItem(itemSequence, targetItem);
    }

    /**
     * Filtering and mapping take a Callback, passed through unchanged, as the predicate or
     * transformer.
     */
    public static ItemSequence filterItems(ItemSequence itemSequence, Callback predicate) {
        return SequenceOperations.filterItems(itemSequence, predicate);
    }

    public static ItemSequence mapItems(ItemSequence itemSequence, Callback transformer) {
        return SequenceOperations.mapItems(itemSequence, transformer);
    }

    public static List toItemList(ItemSequence itemSequence) {
        return SequenceOperations.toItemList(itemSequence);
    }
}
