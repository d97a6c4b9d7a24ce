/*
 * Click handler for the about dialog that opens a fixed web page through an ACTION_VIEW intent.
 */
package com.galdarix.app.feature.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope

internal class AboutDialogWebsiteAction(
    private val scope: ColumnScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Any failure from startActivity is swallowed, so the click then does nothing.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://homepage.example")),
            )
        }
    }
}
