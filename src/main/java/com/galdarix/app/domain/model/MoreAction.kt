/*
 * Sealed set of the actions a MoreEntry can carry. Each variant holds only the data its case
 * needs, so a when over MoreAction can cover every case without an else branch.
 */
package com.galdarix.app.domain.model

sealed class MoreAction {
    data class Route(val route: String, val param: String? = null) : MoreAction()
    data class Web(val url: String, val js: Boolean = false, val identity: Boolean = false) : MoreAction()
    data class Copy(val text: String) : MoreAction()
    data class Share(val text: String, val url: String? = null) : MoreAction()
    data class Category(val slug: String) : MoreAction()
    data class Post(val id: String) : MoreAction()
    data class External(val url: String) : MoreAction()
    /**
     * Singleton default for MoreEntry.action, so an entry can exist with no action.
     */
    object None : MoreAction()
}
