/*
 * Click handler that opens the system image picker so the user can choose a new avatar.
 */
package com.galdarix.app.feature.mine

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State

internal class AvatarPickAction(
    private val avatarLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val avatarUploading: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Taps are ignored while an upload runs, so a second pick cannot start alongside it.
        if (!avatarUploading.value) {
            avatarLauncher.launch("image/*")
        }
    }
}
