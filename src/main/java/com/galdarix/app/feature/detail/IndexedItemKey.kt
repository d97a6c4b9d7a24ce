/*
 * Turns an item key function into an index-based lookup over a fixed list.
 */
package com.galdarix.app.feature.detail

internal class IndexedItemKey(
    val key: (Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])

}
