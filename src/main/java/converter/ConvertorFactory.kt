/*
 * Hands out one shared converter for each converter class. The converter is built by reflection on
 * first request and kept in a concurrent map for reuse.
 */
package converter

import java.util.concurrent.ConcurrentHashMap

object ConvertorFactory {
    private val convertorCache = ConcurrentHashMap<Class<out BidirectionalConverter<*, *>>, BidirectionalConverter<*, *>>()

    fun <T, R> getConvertor(clazz: Class<out BidirectionalConverter<T, R>>): BidirectionalConverter<T, R> {
        var convertor: BidirectionalConverter<T, R>? = convertorCache[clazz] as BidirectionalConverter<T, R>?
        if (convertor == null) {
            // Needs an accessible no-arg constructor; any reflection error propagates to the
            // caller and nothing is cached.
            convertor = clazz.newInstance()
            convertorCache[clazz] = ((convertor as BidirectionalConverter<*, *>))
        }
        return convertor as BidirectionalConverter<T, R>
    }
}
