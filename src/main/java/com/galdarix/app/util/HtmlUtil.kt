package com.galdarix.app.util

/** HTML → 纯文本。 */
object HtmlUtil {

    private val ENTITIES = mapOf(
        "&nbsp;" to " ", "&amp;" to "&", "&lt;" to "<", "&gt;" to ">",
        "&quot;" to "\"", "&#39;" to "'", "&apos;" to "'",
        "&ldquo;" to "“", "&rdquo;" to "”", "&hellip;" to "…", "&mdash;" to "—",
    )
    private val BREAK = Regex("(?i)<br\\s*/?>|</(p|div|li|h[1-6]|blockquote|tr)>")
    private val DROP = Regex("(?is)<(script|style)[^>]*>.*?</\\1>")
    private val TAG = Regex("<[^>]+>")
    private val NUMERIC = Regex("&#(x?)([0-9a-fA-F]+);")

    /** 去掉标签、还原实体，块级结束处换行；空白行合并。null 得空串。 */
    fun stripHtml(html: String?): String {
        if (html.isNullOrBlank()) return ""
        var text = html.replace(DROP, "").replace(BREAK, "\n").replace(TAG, "")
        // &amp; is decoded last, so "&amp;lt;" gives "&lt;" instead of being decoded twice.
        ENTITIES.forEach { (k, v) -> if (k != "&amp;") text = text.replace(k, v) }
        text = NUMERIC.replace(text) { m ->
            val code = m.groupValues[2].toIntOrNull(if (m.groupValues[1].isEmpty()) 10 else 16)
            code?.let { String(Character.toChars(it)) } ?: m.value
        }
        return text.replace("&amp;", "&").lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
    }
}
