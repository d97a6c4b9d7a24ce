/*
 * Opens external links only to a fixed set of cloud-drive hosts. isSafeNetDiskUrl accepts http or
 * https URLs on those hosts or their subdomains, and jump runs that check before launching a VIEW
 * intent. When no activity resolves the intent, jump falls back to a Custom Tab. Callers get a
 * JumpResult that tells a launch, a refusal and a failure apart.
 */
package com.galdarix.app.data.remote

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * 网盘外链跳转
 *
 * 仅放行白名单网盘域名（及其子域名）；无 Activity 时兜底用 CustomTabs 打开。
 */
object NetDiskLauncher {

    private val ALLOWED_HOSTS = setOf(
        "pan.baidu.com", "www.aliyundrive.com", "aliyundrive.com", "alipan.com", "pan.quark.cn",
        "123pan.com", "123684.com", "lanzou.com", "lanzoui.com", "lanzoul.com", "lanzoux.com",
        "lanzouw.com", "weiyun.com", "cloud.189.cn", "pan.xunlei.com", "caiyun.com", "mega.nz",
        "ctyunpan.com", "ctfile.com", "ctdir.com", "drive.uc.cn", "jianguoyun.com", "wenshushu.cn",
        "onedrive.live.com", "1drv.ms", "115.com", "anxia.com",
    )

    sealed interface JumpResult {
        data object Launched : JumpResult          // 已拉起系统/浏览器/CustomTabs
        data object BlockedUnsafe : JumpResult     // host 缺失或不在白名单
        data object Failed : JumpResult            // 拉起时抛出异常
    }

    /** 校验 URL：scheme 为 http/https，且 host 在白名单内（或为其子域名）即放行。 */
    fun isSafeNetDiskUrl(url: String): Boolean {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "http" && scheme != "https") return false
        // Lowercasing and dropping a trailing dot make "Pan.Baidu.com." equal to its entry.
        val host = uri.host?.lowercase()?.trimEnd('.') ?: return false
        // Example: a.weiyun.com passes through the dotted suffix, while myweiyun.com is refused.
        return ALLOWED_HOSTS.any { host == it || host.endsWith(".$it") }
    }

    /**
     * 跳转：使用 VIEW intent 按系统默认应用拉起，无可处理的 Activity 时用 CustomTabs。
     */
    fun jump(context: Context, url: String): JumpResult {
        if (!isSafeNetDiskUrl(url)) return JumpResult.BlockedUnsafe
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // BROWSABLE restricts resolution to activities that accept links opened from a
            // browser.
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        return try {
            if (context.packageManager.resolveActivity(intent, 0) != null) {
                context.startActivity(intent)
            } else {
                CustomTabsIntent.Builder().build().launchUrl(context, uri)
            }
            JumpResult.Launched
        } catch (e: Exception) {
            JumpResult.Failed
        }
    }
}
