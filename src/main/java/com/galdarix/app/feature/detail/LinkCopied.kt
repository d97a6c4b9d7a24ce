/*
 * Callback that forwards a copied netdisk link and its optional text to the view model's
 * onLinkCopied handler.
 */
package com.galdarix.app.feature.detail

import com.galdarix.app.domain.model.NetdiskLink

internal class LinkCopied(
    val viewModel: NovelDetailViewModel,
) : (NetdiskLink, String?) -> Unit {
    override fun invoke(link: NetdiskLink, text: String?) = viewModel.onLinkCopied(link, text)

}
