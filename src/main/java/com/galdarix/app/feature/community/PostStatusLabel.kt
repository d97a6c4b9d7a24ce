/*
 * Shows a fixed status string as a small, primary-colored label with slight padding, wrapped as a
 * composable no-argument function object so it can be passed wherever a composable lambda slot is
 * expected.
 */
package com.galdarix.app.feature.community

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PostStatusLabel(
    private val statusLabel: String
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(
            text = statusLabel,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}
