package com.galdarix.app.feature.mine

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.galdarix.app.R
import com.galdarix.app.data.repository.AuthState
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.ThemeSheet
import com.galdarix.app.ui.components.UpdateDialog
import com.galdarix.app.ui.theme.JimeiTheme
import com.galdarix.app.ui.theme.ThemeChoice
import com.galdarix.app.ui.theme.ThemePresets
import com.galdarix.app.ui.theme.ThemeViewModel

/** 我的 */
@Composable
internal fun MineScreen(
    navController: NavHostController,
    viewModel: MineViewModel = hiltViewModel(),
    // Activity 的那一个：选中的主题立即作用于整个应用
    themeViewModel: ThemeViewModel = hiltViewModel(LocalContext.current as ComponentActivity),
) {
    val context = LocalContext.current
    val authState = viewModel.authState.collectAsStateWithLifecycle()
    val unreadCount = viewModel.unreadCount.collectAsStateWithLifecycle()
    val bookmarks = viewModel.bookmarks.collectAsStateWithLifecycle()
    val avatarUploading = viewModel.avatarUploading.collectAsStateWithLifecycle()
    val checkin by viewModel.checkin.collectAsStateWithLifecycle()
    val update by viewModel.update.collectAsStateWithLifecycle()
    val themeChoice by themeViewModel.themeChoice.collectAsStateWithLifecycle()
    val showThemeSheet = remember { mutableStateOf(false) }
    val showAboutDialog = remember { mutableStateOf(false) }
    val showPublishSheet = remember { mutableStateOf(false) }
    val showNicknameDialog = remember { mutableStateOf(false) }
    val nicknameInput = remember { mutableStateOf("") }
    // 选图后读出字节上传为头像
    val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { context.contentResolver.openInputStream(it)?.use { s -> s.readBytes() } }
            ?.let(viewModel::uploadAvatar)
    }
    // 签到、头像、昵称、更新、缓存的提示共用 message，显示一次即清掉
    LaunchedEffect(checkin.message) {
        checkin.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeCheckinMessage()
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        MineHeader(
            authState = authState,
            navController = navController,
            onAvatarClick = AvatarPickAction(avatarLauncher, avatarUploading),
            onEditNickname = OpenNicknameDialogAction(authState, nicknameInput, showNicknameDialog),
        )
        if (authState.value.loggedIn) CheckinCard(checkin, viewModel, navController)
        // Called, not passed: a class of a composable function type is no usable lambda value
        MineCard { MineGroupCardContent(authState, unreadCount, navController, viewModel, bookmarks)(this) }
        MineCard {
            MineRow(icon = Icons.Filled.Edit, title = "发布", onClick = PublishAction(navController, authState, showPublishSheet))
        }
        MineCard(GroupContentColumn(themeLabel(themeChoice), showThemeSheet, viewModel, showAboutDialog))
        if (authState.value.loggedIn) {
            OutlinedButton(onClick = LogoutAction(viewModel), modifier = Modifier.fillMaxWidth()) { Text("退出登录") }
        }
    }
    if (showThemeSheet.value) {
        ThemeSheet(current = themeChoice, onSelect = { themeViewModel.setChoice(it) }, onDismiss = { showThemeSheet.value = false })
    }
    update?.let {
        UpdateDialog(
            version = it,
            onDownload = viewModel::updateActionDownload,
            onLater = viewModel::updateActionLater,
            onIgnore = viewModel::updateActionIgnore,
        )
    }
    if (showAboutDialog.value) AboutDialog(onDismiss = { showAboutDialog.value = false })
    if (showNicknameDialog.value) NicknameDialog(viewModel, nicknameInput, showNicknameDialog)
    if (showPublishSheet.value) {
        PublishSheet(
            onPick = { type ->
                showPublishSheet.value = false
                navController.navigate(Route.publish(type))
            },
            onDismiss = { showPublishSheet.value = false },
        )
    }
}

private fun themeLabel(choice: ThemeChoice): String = when (choice) {
    ThemeChoice.System -> "跟随系统"
    is ThemeChoice.Preset -> ThemePresets.displayNames[choice.id] ?: choice.id
    is ThemeChoice.Custom -> "自定义"
}

@Composable
private fun MineCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = JimeiTheme.colors.surface),
        content = content,
    )
}

/** 头部：登录后头像 + 昵称（点头像换头像，点整行进个人信息）；未登录为登录提示。 */
@Composable
private fun MineHeader(
    authState: State<AuthState>,
    navController: NavHostController,
    onAvatarClick: () -> Unit,
    onEditNickname: () -> Unit,
) {
    val colors = JimeiTheme.colors
    val state = authState.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = NavigateUserInfoOrLoginAction(navController, authState))
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = state.avatar,
            contentDescription = "头像",
            placeholder = painterResource(R.drawable.ic_person),
            error = painterResource(R.drawable.ic_person),
            fallback = painterResource(R.drawable.ic_person),
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(colors.chip)
                .clickable(enabled = state.loggedIn, onClick = onAvatarClick),
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            if (state.loggedIn) {
                Text(state.displayName.orEmpty(), color = colors.textPrimary, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                Text("修改昵称", color = colors.accent, style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.clickable(onClick = onEditNickname).padding(vertical = 4.dp))
            } else {
                Text("未登录", color = colors.textPrimary, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                Text("登录后可签到、发布和同步收藏", color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
            }
        }
        if (!state.loggedIn) Button(onClick = NavigateToLoginAction(navController)) { Text("登录") }
    }
}

/** 每日签到卡：连续天数、累计天数、积分，签到按钮与积分排行入口。 */
@Composable
private fun CheckinCard(checkin: MineViewModel.CheckinState, viewModel: MineViewModel, navController: NavHostController) {
    val colors = JimeiTheme.colors
    MineCard {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("每日签到", color = colors.textPrimary, fontWeight = FontWeight.Bold)
                Text("连续 ${checkin.streak} 天 · 累计 ${checkin.totalDays} 天", color = colors.textMuted,
                    style = MaterialTheme.typography.labelMedium)
                Text("积分 ${checkin.points}", color = colors.accent, style = MaterialTheme.typography.bodyMedium)
            }
            Button(onClick = DoCheckinAction(viewModel)) { CheckinCardLabel(checkin)(this) }
        }
        GroupDivider()
        MineRow(icon = R.drawable.ic_arrow_up_right, label = "积分排行", onClick = NavigateToPointsRankingAction(navController))
    }
}

@Composable
private fun AboutDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.app_name)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("版本 $versionName")
                Text("小说资源与书评交流社区")
                TextButton(onClick = AboutDialogWebsiteAction(this, context)) { Text("访问官网") }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("知道了") } },
    )
}

@Composable
private fun NicknameDialog(
    viewModel: MineViewModel,
    nicknameInput: MutableState<String>,
    showNicknameDialog: MutableState<Boolean>,
) {
    AlertDialog(
        onDismissRequest = CloseNicknameDialogAction(showNicknameDialog),
        title = { Text("修改昵称") },
        text = {
            OutlinedTextField(
                value = nicknameInput.value,
                onValueChange = NicknameInputChangeAction(nicknameInput),
                singleLine = true,
                label = { Text("昵称") },
            )
        },
        confirmButton = {
            TextButton(onClick = NicknameSaveAction(viewModel, nicknameInput, showNicknameDialog)) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = CloseNicknameDialogAction(showNicknameDialog)) { Text("取消") } },
    )
}

/** 发布入口：书评 / 书单 / 求助，各自进发布页。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PublishSheet(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = JimeiTheme.colors.surface) {
        Column(Modifier.navigationBarsPadding().padding(bottom = 16.dp)) {
            MineRow(icon = R.drawable.ic_file_text, label = "写书评", onClick = PublishReviewPickAction(onPick))
            GroupDivider()
            MineRow(icon = R.drawable.ic_book, label = "发书单", onClick = PublishShudanPickAction(onPick))
            GroupDivider()
            MineRow(icon = R.drawable.ic_file_question, label = "求助找书", onClick = PublishHelpPickAction(onPick))
        }
    }
}
