/*
 * Maps a post to its id, returned as Any, as a stateless singleton function.
 */
package com.galdarix.app.feature.community

import com.galdarix.app.data.remote.JmPost

internal object PostIdSelector : Function1<JmPost, Any> {
    override fun invoke(post: JmPost): Any = post.id
}
