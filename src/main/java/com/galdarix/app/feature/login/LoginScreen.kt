/*
 * Draws one form that switches between login and register through a saveable registerMode flag,
 * sending field values to LoginViewModel only when a button is pressed. Register mode adds the
 * email field with a send-code button, the code field and an optional nickname; login mode shows
 * the forgot-password link instead. A true loggedIn from the view model pops back to the caller.
 * AuthPage, shared with the reset-password screen, supplies the top bar with a back arrow and a
 * scrolling column for any form.
 */
package com.galdarix.app.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.navigation.Route

/** 登录 / 注册（同一页，底部链接切换；忘记密码去 forget_password） */
@Composable
internal fun LoginScreen(
    navController: NavHostController,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Toggling the mode only hides fields; each value keeps its own saveable state, so email and
    // code text typed earlier returns when switching back to register.
    var registerMode by rememberSaveable { mutableStateOf(false) }
    var email by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var displayName by rememberSaveable { mutableStateOf("") }

    // 登录或注册成功即返回来时的页面
    LaunchedEffect(state.loggedIn) {
        if (state.loggedIn) navController.popBackStack()
    }

    AuthPage(navController, if (registerMode) "注册账号" else "账号登录") {
        if (registerMode) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = { Text("邮箱") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // Enabled only when no send is running and resendIn is 0; during the countdown the
                // label shows the seconds left, so resendIn = 42 reads 42s 后重发.
                TextButton(
                    onClick = { viewModel.sendCode(email) },
                    enabled = !state.sendingCode && state.resendIn == 0,
                ) {
                    Text(if (state.resendIn > 0) "${state.resendIn}s 后重发" else "发送验证码")
                }
            }
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                label = { Text("验证码") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Username and password appear in both modes and feed whichever call the main button
        // makes.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text("用户名") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        if (registerMode) {
            OutlinedTextField(
                value = displayName,
                onValueChange = { displayName = it },
                label = { Text("昵称（选填）") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The same button calls register with all five fields or login with only username and
        // password; displayName may be blank and is passed on as is.
        Button(
            onClick = {
                if (registerMode) viewModel.register(email, code, username, password, displayName)
                else viewModel.login(username, password)
            },
            enabled = !state.loading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (registerMode) "注册" else "登录")
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Switching mode leaves state.error untouched, so an error from the other form stays
            // visible until the next request clears it.
            TextButton(onClick = { registerMode = !registerMode }) {
                Text(if (registerMode) "已有账号？去登录" else "没有账号？去注册")
            }
            if (!registerMode) {
                TextButton(onClick = { navController.navigate(Route.FORGET_PASSWORD) }) {
                    Text("忘记密码？")
                }
            }
        }
    }
}

/** 登录、注册、找回密码共用的页面：带返回的标题栏，下面一列可滚动的表单。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AuthPage(navController: NavHostController, title: String, form: @Composable ColumnScope.() -> Unit) {
    // Scaffold's inner padding is applied before verticalScroll, so content scrolls below the top
    // bar and not under it. The 24dp by 16dp form margin comes after the scroll, so it scrolls
    // with the fields. The back arrow always pops the back stack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = form,
        )
    }
}
