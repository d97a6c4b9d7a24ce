/*
 * Lists the four ways an install attempt can end as a sealed set of singleton objects.
 */
package com.galdarix.app.data.repository

/** 安装尝试的结果 */
sealed interface InstallOutcome {
    data object Launched : InstallOutcome            // 已成功拉起安装器
    data object NeedInstallPermission : InstallOutcome // 需用户开启"允许安装未知应用"
    data object DownloadFailed : InstallOutcome       // 下载失败
    data object InstallFailed : InstallOutcome        // 安装器未拉起
}
