/*
 * Singleton function that returns a novel's id as an untyped value.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.Novel

internal object NovelIdSelector : (Novel) -> Any {
    override fun invoke(it: Novel): Any = it.id

}
