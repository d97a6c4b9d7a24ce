/*
 * Content-type function that returns null for every item it gets.
 */
package com.galdarix.app.feature.community

object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
