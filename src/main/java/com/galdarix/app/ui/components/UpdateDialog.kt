/*
 * Shows an update prompt for a JmAppVersion as a Material 3 alert dialog and leaves every action
 * to the caller's three callbacks. A forced update removes the later and ignore buttons and makes
 * back presses and outside taps do nothing, so only download remains.
 */
package com.galdarix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galdarix.app.R
import com.galdarix.app.data.remote.JmAppVersion

/** 版本更新提示弹窗 */
@Composable
fun UpdateDialog(
    version: JmAppVersion,
    onDownload: () -> Unit,
    onLater: () -> Unit,
    onIgnore: () -> Unit,
) {
    // Read once so the dismiss handler and the dismiss button slot agree.
    val force = version.forceUpdate
    // A null versionName gives the title an empty string; null or blank notes fall back to a fixed
    // default message.
    AlertDialog(
        onDismissRequest = { if (!force) onLater() },
        title = { Text(stringResource(R.string.update_available, version.versionName ?: "")) },
        text = {
            val notes = version.releaseNotes?.takeIf { it.isNotBlank() }
                ?: "请下载最新版本体验新功能。"
            Text(notes, style = MaterialTheme.typography.bodyMedium)
        },
        confirmButton = {
            TextButton(onClick = onDownload) { Text(stringResource(R.string.update_download)) }
        },
        dismissButton = if (force) null else {
            {
                // The Row fits two buttons into the single dismissButton slot, 4 dp apart.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Same callback as an outside dismissal, so both paths behave alike.
                    TextButton(onClick = onLater) { Text(stringResource(R.string.update_later)) }
                    TextButton(onClick = onIgnore) { Text(stringResource(R.string.update_ignore)) }
                }
            }
        },
    )
}
