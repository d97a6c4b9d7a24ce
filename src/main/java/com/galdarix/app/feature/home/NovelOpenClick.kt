/*
 * Turns a detail callback plus a novel into a no-argument click handler passing novel.id.
 */
package com.galdarix.app.feature.home

import com.galdarix.app.domain.model.Novel

/**
 * 点整行进详情：参数化的 `{ onOpenDetail(novel.id) }`。
 */
internal class NovelOpenClick(
    private val onOpenDetail: (String) -> Unit,
    private val novel: Novel,
) : () -> Unit {
    override fun invoke() = onOpenDetail(novel.id)
}
