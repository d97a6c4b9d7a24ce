/*
 * Reset-password form whose three inputs live in saveable local state and reach
 * ForgetPasswordViewModel only as arguments when a button is pressed. The view model's state
 * controls which buttons are enabled and whether the code-sent hint and the error line show. Once
 * done turns true, the page shows a toast and pops back. The top bar and scrolling column come
 * from AuthPage.
 */
package com.galdarix.app.feature.login

import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

/** 找回密码：邮箱验证码 + 新密码，成功后回到登录页 */
@Composable
internal fun ForgetPasswordScreen(
    navController: NavHostController,
    viewModel: ForgetPasswordViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // rememberSaveable keeps typed text across configuration changes; the view model never holds
    // these values.
    var email by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // Keyed on done, so the effect reruns only when that flag changes, and the body acts only on
    // the true value.
    LaunchedEffect(state.done) {
        if (state.done) {
            Toast.makeText(context, "密码已重置，请用新密码登录", Toast.LENGTH_SHORT).show()
            navController.popBackStack()
        }
    }

    AuthPage(navController, "找回密码") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("邮箱") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Disabled while a send is in flight, and the view model also ignores repeat calls
            // then; a blank email yields an error instead of a request.
            TextButton(onClick = { viewModel.sendResetCode(email) }, enabled = !state.sendingCode) {
                Text("发送验证码")
            }
        }
        // The view model never clears codeSent, so this hint stays once the first code went out.
        if (state.codeSent) Text("验证码已发送，请查收邮箱", color = MaterialTheme.colorScheme.primary)
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("验证码") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("新密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Disabled only while loading; validation failures show in the error line above instead.
        Button(
            onClick = { viewModel.resetPassword(email, code, password) },
            enabled = !state.loading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("重置密码")
        }
    }
}
