package com.galdarix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galdarix.app.ui.theme.JimeiTheme

/** 整屏错误：提示文字 + 重试按钮。 */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) =
    MessageWithAction(message, "重试", onRetry, modifier)

/** 未登录时的整屏提示：说明文字 + 登录按钮。 */
@Composable
fun LoginPrompt(message: String, onLogin: () -> Unit, modifier: Modifier = Modifier) =
    MessageWithAction(message, "登录", onLogin, modifier)

@Composable
private fun MessageWithAction(message: String, action: String, onAction: () -> Unit, modifier: Modifier) {
    Column(
        modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            message,
            color = JimeiTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Button(
            onClick = onAction,
            colors = ButtonDefaults.buttonColors(
                containerColor = JimeiTheme.colors.accent,
                contentColor = JimeiTheme.colors.textOnAccent,
            ),
        ) { Text(action) }
    }
}
