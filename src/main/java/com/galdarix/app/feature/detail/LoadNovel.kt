/*
 * Callback that asks the view model to load the novel id captured at construction.
 */
package com.galdarix.app.feature.detail

internal class LoadNovel(
    val viewModel: NovelDetailViewModel,
    val novelId: String,
) : () -> Unit {
    override fun invoke() = viewModel.load(novelId)

}
