package com.galdarix.app.feature.community

// Page count for the pager: one page per community tab.
internal object CommunityPageCount : () -> Int {
    /**
     * This must equal the index range read by entries[index] in CommunityPageContent.
     */
    override fun invoke(): Int = CommunityTab.entries.size
}
