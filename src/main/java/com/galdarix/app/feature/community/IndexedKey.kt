package com.galdarix.app.feature.community

// Maps a list index to the key of the item at that index.
class IndexedKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * items is fixed at construction, so index must be below the size of that same list, or
     * items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
