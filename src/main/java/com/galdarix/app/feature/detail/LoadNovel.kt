package com.galdarix.app.feature.detail

private class LoadNovel(
    val viewModel: NovelDetailViewModel,
    val novelId: String,
) : () -> Unit {
    /**
     * Always loads the novelId captured at construction.
     */
    override fun invoke() = viewModel.load(novelId)

}
