package com.galdarix.app.feature.community

/**
 * Categories of content shown on the community screen.
 *
 * 书评 and 书单 load posts by [slug] (`sptj` / `shudan`). 求助/评论 have no slug and use
 * their own REST endpoints.
 */
enum class CommunityTab(val slug: String?, val label: String, val publishType: String) {
    REVIEW("sptj", "书评", "review"),
    SHUDAN("shudan", "书单", "shudan"),
    /**
     * A null slug means this tab never loads through jmPosts.
     */
    HELP(null, "求助", "help"),
    COMMENT(null, "评论", "comment"),
}
