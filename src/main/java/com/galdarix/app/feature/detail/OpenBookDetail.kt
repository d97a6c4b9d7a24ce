/*
 * Callback that opens the detail screen for one post captured at construction.
 */
package com.galdarix.app.feature.detail

import androidx.navigation.NavHostController
import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.navigation.Route

internal class OpenBookDetail(
    val navController: NavHostController,
    val book: JmPost,
) : () -> Unit {
    /**
     * The post id is converted to text because the detail route is built from a string id.
     */
    override fun invoke() = navController.navigate(Route.detail(book.id.toString()))

}
