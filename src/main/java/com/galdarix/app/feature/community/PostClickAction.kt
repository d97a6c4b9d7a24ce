/*
 * Binds one post to a click callback, so a no-argument call reports that post.
 */
package com.galdarix.app.feature.community

import com.galdarix.app.data.remote.JmPost

internal class PostClickAction(
    private val onClick: (JmPost) -> Unit,
    private val post: JmPost
) : Function0<Unit> {
    override fun invoke() {
        onClick(post)
    }
}
