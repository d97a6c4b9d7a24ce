/*
 * Stateless function object that returns null for every argument, whatever its type.
 */
package com.galdarix.app.feature.detail

internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets a null content type, so all items share one type.
     */
    override fun invoke(it: Any?): Nothing? = null

}
