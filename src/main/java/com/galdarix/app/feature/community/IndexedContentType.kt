package com.galdarix.app.feature.community

// Maps a list index to the content type of the item at that index.
class IndexedContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * items[index] throws unless index is below the size of the list given here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
