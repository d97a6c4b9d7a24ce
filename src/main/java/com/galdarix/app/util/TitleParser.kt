package com.galdarix.app.util

import com.galdarix.app.domain.model.NetdiskLink
import com.galdarix.app.domain.model.NovelStatus
import com.galdarix.app.domain.model.ParsedTitle

/**
 * 帖子标题解析：如「【资源】《书名》作者：某某【完结】」→ 书名 / 作者 / 状态；
 * 以及从正文 HTML 中找出网盘链接与提取码。
 */
object TitleParser {

    private val BOOK = Regex("《([^》]+)》")
    private val AUTHOR = Regex("作者\\s*[:：]\\s*([^【\\[（(\\s]+)")
    private val BRACKETS = Regex("【[^】]*】|\\[[^\\]]*]")
    private val URL = Regex("https?://[^\\s\"'<>，。；]+")
    private val CODE = Regex("(?:提取码|访问码|密码|code)\\s*[:：]?\\s*([A-Za-z0-9]{4,8})", RegexOption.IGNORE_CASE)

    private val PROVIDERS = listOf(
        "pan.baidu.com" to "百度网盘",
        "aliyundrive.com" to "阿里云盘",
        "alipan.com" to "阿里云盘",
        "pan.quark.cn" to "夸克网盘",
        "123pan.com" to "123云盘",
        "lanzou" to "蓝奏云",
        "cloud.189.cn" to "天翼云盘",
        "pan.xunlei.com" to "迅雷云盘",
    )

    fun parseTitle(raw: String): ParsedTitle {
        val title = raw.trim()
        val status = when {
            title.contains("完结") -> NovelStatus.FINISHED
            title.contains("连载") -> NovelStatus.SERIAL
            else -> NovelStatus.UNKNOWN
        }
        val author = AUTHOR.find(title)?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }
        val book = BOOK.find(title)?.groupValues?.get(1)?.trim()
            ?: title.replace(BRACKETS, "").replace(AUTHOR, "").trim().ifEmpty { title }
        return ParsedTitle(bookTitle = book, author = author, status = status)
    }

    /** 只认识的网盘域名才算；提取码取链接之后、下一条链接之前的第一处。 */
    fun extractNetDiskLinks(html: String): List<NetdiskLink> {
        val text = HtmlUtil.stripHtml(html.replace(Regex("(?i)<a[^>]+href=[\"']([^\"']+)[\"'][^>]*>"), " $1 "))
        val matches = URL.findAll(text).toList()
        return matches.mapIndexedNotNull { i, m ->
            val url = m.value
            val provider = PROVIDERS.firstOrNull { url.contains(it.first, ignoreCase = true) }?.second
                ?: return@mapIndexedNotNull null
            val tail = text.substring(m.range.last + 1, matches.getOrNull(i + 1)?.range?.first ?: text.length)
            val code = CODE.find(url)?.groupValues?.get(1) ?: CODE.find(tail)?.groupValues?.get(1)
            NetdiskLink(provider = provider, url = url, extractCode = code)
        }.distinctBy { it.url }
    }
}
