package com.galdarix.app.feature.detail

internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Every item gets a null key, so none has an identity of its own.
     */
    override fun invoke(it: Any?): Nothing? = null

}
