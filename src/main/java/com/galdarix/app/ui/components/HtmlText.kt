/*
 * Renders an HTML string in Compose, either in a WebView (the default) or as a styled
 * AnnotatedString shown by Text. The native path scans tags by hand, keeps bold, italic and link
 * styling, breaks lines at block tags and decodes entities from HTML_ENTITIES plus numeric forms.
 * The WebView path wraps the body in a full document with color, size and line-height CSS, and
 * loads it only when the wrapped string changes. It then resizes the view to the page's measured
 * content height, and links tapped in the page are handed to an external app.
 */
package com.galdarix.app.ui.components

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.galdarix.app.util.HtmlUtil
import java.util.Locale

/**
 * Named entities decoded by decodeHtmlEntities; "&amp;" is skipped in the loop and replaced last.
 */
private val HTML_ENTITIES = mapOf(
    "&nbsp;" to " ", "&amp;" to "&", "&lt;" to "<", "&gt;" to ">",
    "&quot;" to "\"", "&#39;" to "'", "&apos;" to "'",
    "&ldquo;" to "“", "&rdquo;" to "”", "&lsquo;" to "‘", "&rsquo;" to "’",
    "&mdash;" to "—", "&ndash;" to "–", "&hellip;" to "…",
    "&middot;" to "·", "&times;" to "×", "&laquo;" to "«", "&raquo;" to "»",
)

/**
 * Tags that end a line when closed in the native path; an opening li also gets a bullet prefix.
 */
private val BLOCK_TAGS = setOf(
    "p", "div", "h1", "h2", "h3", "h4", "h5", "h6",
    "li", "blockquote", "tr", "ul", "ol", "table", "tbody", "thead",
    "section", "article"
)

/**
 * HTML 富文本渲染组件（默认 WebView 实现）。
 *
 * - [useNative] 默认 false，用 WebView 渲染
 * - [useNative] 为 true 时把 HTML 解析为 [AnnotatedString] 交给 [Text]，解析失败时退化为去标签纯文本
 * - [styleCss] 非空时注入 <style> 标签，正文包进 .entry-content
 */
@Composable
fun HtmlText(
    html: String,
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    fontSize: TextUnit = 15.sp,
    lineSpacingExtra: Float = 6f,
    styleCss: String? = null,
    baseUrl: String? = null,
    useNative: Boolean = false
) {
    // The WebView branch returns early, so the native parsing below runs only when useNative is
    // true.
    if (!useNative) {
        HtmlTextWebView(html, modifier, textColor, fontSize, lineSpacingExtra, styleCss, baseUrl)
        return
    }

    // Keyed on html and textColor only, because size and line height are applied by Text rather
    // than baked into the string; textColor doubles as the link color.
    val annotated = remember(html, textColor) {
        if (html.isBlank()) AnnotatedString("")
        else try {
            htmlToAnnotatedString(html, textColor)
        } catch (e: Throwable) {
            // Any failure in the hand-written parser falls back to plain text with all styling
            // dropped.
            AnnotatedString(HtmlUtil.stripHtml(html))
        }
    }
    Text(
        text = annotated,
        modifier = modifier,
        color = textColor,
        fontSize = fontSize,
        lineHeight = (fontSize.value + lineSpacingExtra).sp
    )
}

/**
 * 解码 HTML 实体。仅处理最常见 + 数字 / 十六进制 entity。
 */
private fun decodeHtmlEntities(s: String): String {
    if (!s.contains('&')) return s
    var out = s
    // &amp; is decoded last, so "&amp;lt;" shows as "&lt;" instead of being decoded twice.
    for ((k, v) in HTML_ENTITIES) if (k != "&amp;") out = out.replace(k, v)
    // Invalid numbers are left as written: digits too long for Int make toIntOrNull return null,
    // and code points outside the Unicode range make Character.toChars throw. For example "&#65;"
    // becomes "A", while "&#99999999;" stays as is.
    out = Regex("&#(\\d+);").replace(out) { m -> m.groupValues[1].toIntOrNull()?.let { cp -> try { String(Character.toChars(cp)) } catch (e: Throwable) { null } } ?: m.value }
    // Hex form of the same rule, e.g. "&#x41;" becomes "A"; more than eight hex digits overflow
    // Int and the text stays as written.
    out = Regex("&#[xX]([0-9a-fA-F]+);").replace(out) { m -> m.groupValues[1].toIntOrNull(16)?.let { cp -> try { String(Character.toChars(cp)) } catch (e: Throwable) { null } } ?: m.value }
    // Because numeric forms are decoded first, "&amp;#65;" ends as the literal text "&#65;" and
    // not "A".
    return out.replace("&amp;", "&")
}

/**
 * 把 HTML 文本转成 [AnnotatedString]，保留粗体 / 斜体 / 链接样式，
 * 块级标签（p / div / li 等）结束时换行，br 转换为 `\n`，script / style 内容跳过。
 */
private fun htmlToAnnotatedString(html: String, linkColor: Color): AnnotatedString {
    // Counters rather than booleans, so nested b or i tags keep the style until the outermost one
    // closes.
    var bold = 0
    var italic = 0
    // A plain flag: a nested a tag does not stack, and the first closing a ends link styling.
    var inLink = false
    val textBuf = StringBuilder()
    val builder = AnnotatedString.Builder()
    // Style state must be read before a tag changes it, so every tag flushes first. Entities are
    // decoded only after splitting at tags, so a decoded "&lt;" is never parsed as a tag.
    fun flush() {
        if (textBuf.isEmpty()) return
        val start = builder.length
        builder.append(decodeHtmlEntities(textBuf.toString()))
        val end = builder.length
        // Styles cover only the range just appended, so each flushed run carries the state current
        // when it was buffered.
        if (bold > 0) builder.addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
        if (italic > 0) builder.addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
        if (inLink) builder.addStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline), start, end)
        textBuf.clear()
    }

    var pos = 0
    val n = html.length
    while (pos < n) {
        val lt = html.indexOf('<', pos)
        // No further '<' means the rest of the input is text.
        if (lt < 0) {
            textBuf.append(html, pos, n); break
        }
        if (lt > pos) textBuf.append(html, pos, lt)

        val gt = html.indexOf('>', lt)
        // An opening '<' with no later '>' is kept as literal text along with everything after it.
        if (gt < 0) { textBuf.append(html, lt, n); break }
        val tagRaw = html.substring(lt + 1, gt).trim()
        val isClose = tagRaw.startsWith("/")
        // Extracts a lowercase tag name, e.g. "/LI " gives "li", "br/" gives "br", and "a href=x"
        // gives "a"; attributes are discarded.
        val name = tagRaw.trimStart('/').trimStart().substringBefore(' ').substringBefore('/').lowercase()

        if (!isClose && (name == "script" || name == "style")) {
            // Jumps past the matching close tag so script or style bodies never reach the text;
            // with no close tag only the opening tag is skipped.
            val closeIdx = html.indexOf("</$name", startIndex = gt)
            pos = if (closeIdx >= 0) {
                val end = html.indexOf('>', closeIdx)
                if (end >= 0) end + 1 else gt + 1
            } else gt + 1
            continue
        }

        when {
            name == "br" -> { flush(); builder.append("\n") }
            // Newlines come only from closing tags, e.g. "<p>a</p><p>b</p>" yields "a\nb\n".
            name in BLOCK_TAGS -> { flush(); if (isClose) builder.append("\n") else if (name == "li") builder.append("· ") }
            // The floor at zero means a stray closing tag cannot cancel a later opening one, e.g.
            // "</b><b>x" still bolds x.
            name == "b" || name == "strong" -> { flush(); bold = if (isClose) (bold - 1).coerceAtLeast(0) else bold + 1 }
            name == "i" || name == "em" -> { flush(); italic = if (isClose) (italic - 1).coerceAtLeast(0) else italic + 1 }
            // The link is only styled; its href is not kept, so native links are not clickable.
            name == "a" -> { flush(); inLink = !isClose }
        }
        // Tags not matched above are dropped with nothing emitted.
        pos = gt + 1
    }
    // Emits any text after the last tag.
    flush()
    return builder.toAnnotatedString()
}

/* ─── WebView 默认实现 ────────────────────────────── */

@Composable
fun HtmlTextWebView(
    html: String,
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    fontSize: TextUnit = 15.sp,
    lineSpacingExtra: Float = 6f,
    styleCss: String? = null,
    baseUrl: String? = null,
) {
    // 内容高度（dp），0 表示尚未测得
    var contentHeightDp by remember { mutableStateOf(0.dp) }
    // baseUrl is not part of the wrapped string, so it does not affect the reload check in update.
    val wrapped = remember(html, textColor, fontSize, lineSpacingExtra, styleCss) {
        wrapHtml(html, textColor, fontSize, lineSpacingExtra, styleCss)
    }
    val heightDp = if (contentHeightDp > 0.dp) contentHeightDp else 140.dp

    // 高度未测得时先用 140dp 占位
    val sizedModifier = modifier.then(Modifier.height(heightDp))

    /** 读 WebView.contentHeight（CSS px）换算为 dp，变化时写入 contentHeightDp */
    fun syncHeight(wv: WebView) {
        runCatching {
            val ch = wv.contentHeight
            if (ch > 0) {
                // The CSS pixel count is used as dp unchanged, e.g. a contentHeight of 320 becomes
                // 320.dp.
                val newDp = ch.dp
                // Zero readings are ignored, while smaller positive readings still shrink the
                // view.
                if (newDp != contentHeightDp) contentHeightDp = newDp
            }
        }
    }

    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                setBackgroundColor(0)   // 透明底，不挡住 Compose 背景色
                settings.javaScriptEnabled = false
                settings.domStorageEnabled = false
                // Truncates the sp value, e.g. 15.5 gives 15; the body CSS also sets the size in
                // px.
                settings.defaultFontSize = fontSize.value.toInt()
                settings.blockNetworkImage = true   // 不加载网络图片
                // 隐藏滚动条
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // The callback may pass a null view, in which case the WebView being built
                        // is measured.
                        syncHeight(view ?: this@apply)
                    }
                    // Both overrides return true, so the WebView never navigates itself and each
                    // link goes to openExternal.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        openExternal(request?.url?.toString()); return true
                    }
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        openExternal(url); return true
                    }
                    // 链接交给外部应用打开
                    private fun openExternal(link: String?) {
                        if (link.isNullOrBlank()) return
                        // A failure to start the activity, such as no app handling the link, is
                        // ignored.
                        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                    }
                }
                // 每次布局后校准高度。监听挂在窗口的 ViewTreeObserver 上：离开窗口时摘掉、回到窗口时再挂，
                // 窗口不会留住已释放的 WebView
                val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { syncHeight(this@apply) }
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) = v.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                    override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                })
            }
        },
        modifier = sizedModifier,
        // 释放时销毁 WebView
        onRelease = { it.destroy() },
        update = { wv ->
            // 用 tag 比较（wrapped 相同则跳过重载）
            if (wv.tag != wrapped) {
                // The tag is set before loading, so a later update with an equal string skips the
                // reload.
                wv.tag = wrapped
                // HTML 变了，重置高度
                contentHeightDp = 0.dp
                // Relative links and resources resolve against baseUrl.
                wv.loadDataWithBaseURL(baseUrl, wrapped, "text/html", "utf-8", null)
                // 多次延迟校准高度
                // contentHeight can still grow after onPageFinished, so it is sampled again at
                // 100, 300 and 800 ms.
                wv.postDelayed({ syncHeight(wv) }, 100)
                wv.postDelayed({ syncHeight(wv) }, 300)
                // Each sample runs syncHeight, which only writes state when the height actually
                // changed.
                wv.postDelayed({ syncHeight(wv) }, 800)
            }
        }
    )
}

/** 把正文包成最小 HTML 文档；注入颜色 / 字号 / 行距 CSS。 */
private fun wrapHtml(html: String, textColor: Color, fontSize: TextUnit, lineSpacingExtra: Float, styleCss: String?): String {
    // The mask drops alpha, e.g. Color(0x80FF0000) gives "#FF0000".
    val colorHex = "#%06X".format(0xFFFFFF and textColor.toArgb())
    // 转为 CSS line-height（倍数）：
    // line-height = (fontSize + extra) / fontSize
    val fs = fontSize.value
    // For example 15 with extra 6 gives 21/15, written as "1.40"; Locale.ROOT keeps a dot as
    // separator, and a non-positive size falls back to 1.6.
    val lh = if (fs > 0f) "%.2f".format(Locale.ROOT, (fs + lineSpacingExtra) / fs) else "1.6"
    // The caller's CSS comes after the base style, so equal-specificity rules override it; the
    // appended rules force full height and visible overflow inside .entry-content.
    val styleTag = if (styleCss != null && styleCss.isNotBlank()) {
        "<style>\n$styleCss\n.entry-content, .entry-content *{height:auto !important;max-height:none !important;overflow:visible !important;}\n</style>"
    } else ""
    val entryWrapper = if (styleCss != null && styleCss.isNotBlank()) "<div class=\"entry-content\">" else ""
    // The closing div is added only when the wrapper was opened.
    val entryClose = if (entryWrapper.isNotEmpty()) "</div>" else ""
    // Several template lines start at column zero, so trimIndent finds no common indent and keeps
    // the embedded spacing as written.
    return """<!DOCTYPE html><html lang="zh-CN"><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no">
<style>
  html,body{margin:0;padding:0;background:transparent;}
  body{color:$colorHex;font-size:${fs}px;line-height:$lh;word-wrap:break-word;overflow-wrap:break-word;background:transparent;}
img{display:none !important;}
a{color:$colorHex;text-decoration:underline;}
p{margin:0 0 8px 0;}
h1,h2,h3,h4,h5,h6{margin:12px 0 6px 0;line-height:1.4;}
ul,ol{margin:4px 0 8px 0;padding-left:24px;}
li{margin:2px 0;}
table{border-collapse:collapse;width:100%;}
td,th{border:1px solid rgba(128,128,128,.35);padding:4px 8px;}
blockquote{margin:8px 0;padding:6px 12px;border-left:3px solid $colorHex;opacity:0.85;}
</style>
$styleTag</head><body>$entryWrapper$html$entryClose</body></html>""".trimIndent()
}

/**
 * 兼容入口：基础 HTML 标签剥离，返回纯文本。
 * 适用于纯文本截取 / 预览场景。
 */
fun stripHtmlText(html: String): String = HtmlUtil.stripHtml(html)
