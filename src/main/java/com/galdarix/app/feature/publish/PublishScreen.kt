package com.galdarix.app.feature.publish

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R

private val MODE_LABELS = mapOf(
    PublishMode.REVIEW to "书评",
    PublishMode.SHUDAN to "书单",
    PublishMode.HELP to "求助",
    PublishMode.NOVEL to "资源",
)
private val MODE_TITLES = mapOf(
    PublishMode.REVIEW to "写书评",
    PublishMode.SHUDAN to "发书单",
    PublishMode.HELP to "求助找书",
    PublishMode.NOVEL to "分享资源",
)

/** 发布页：书评 / 书单 / 求助 / 资源四种表单，[type] 为入口给的初始类型 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun PublishScreen(
    navController: NavHostController,
    type: String,
    viewModel: PublishViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val uploading by viewModel.uploading.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(type) { viewModel.initType(type) }
    // 校验与请求的错误按 ViewModel 给的文字提示一次
    LaunchedEffect(state.error) {
        state.error?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeError()
        }
    }
    // 成功后提示并返回上一页
    LaunchedEffect(state.submitted) {
        if (state.submitted) {
            Toast.makeText(context, if (state.mode == PublishMode.HELP) "提交成功" else "发布成功", Toast.LENGTH_SHORT).show()
            navController.popBackStack()
        }
    }
    // 从设备选一张图片，上传后插入正文
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@rememberLauncherForActivityResult
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        viewModel.uploadImage(bytes, uri.lastPathSegment ?: "image", mime)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(MODE_TITLES.getValue(state.mode)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
                actions = {
                    TextButton(onClick = viewModel::submit, enabled = !state.submitting) {
                        Text(if (state.mode == PublishMode.HELP) "提交" else "发布")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PublishMode.entries.forEach { m ->
                    FilterChip(
                        selected = state.mode == m,
                        onClick = { viewModel.switchMode(m) },
                        label = { Text(MODE_LABELS.getValue(m)) },
                    )
                }
            }
            when (state.mode) {
                PublishMode.REVIEW -> {
                    Field("标题", state.title, viewModel::onTitle)
                    CategoryChips(state, viewModel)
                    ContentField("书评内容（至少 10 个字）", state, uploading, viewModel) { pickImage.launch("image/*") }
                }
                PublishMode.SHUDAN -> ShudanForm(state, viewModel)
                PublishMode.HELP -> HelpForm(state, viewModel)
                PublishMode.NOVEL -> NovelForm(state, uploading, viewModel) { pickImage.launch("image/*") }
            }
        }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit, minLines: Int = 1) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        minLines = minLines,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** 单选的一排小标签：options 为 值 to 显示文字 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Choices(options: List<Pair<String, String>>, selected: String?, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

@Composable
private fun CategoryChips(state: PublishUiState, viewModel: PublishViewModel) {
    Choices(state.categories.map { it.slug.orEmpty() to it.name.orEmpty() }, state.category, viewModel::onCategory)
}

/** 正文 + 插入图片 */
@Composable
private fun ContentField(
    label: String,
    state: PublishUiState,
    uploading: Boolean,
    viewModel: PublishViewModel,
    onPickImage: () -> Unit,
) {
    Field(label, state.content, viewModel::onContent, minLines = 6)
    OutlinedButton(onClick = onPickImage, enabled = !uploading) {
        Text(if (uploading) "图片上传中…" else "插入图片")
    }
}

/** 书单：标题、简介、从收藏里挑书（可搜索） */
@Composable
private fun ColumnScope.ShudanForm(state: PublishUiState, viewModel: PublishViewModel) {
    Field("书单标题", state.title, viewModel::onTitle)
    Field("书单简介", state.content, viewModel::onContent, minLines = 3)
    Text("从收藏中选书（已选 ${state.selectedIds.size} 本）", style = MaterialTheme.typography.titleSmall)
    if (!state.loggedIn) {
        Text("登录后可从收藏中选书", color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    Field("搜索收藏", state.searchQuery, viewModel::onSearchQuery)
    if (state.bookmarksLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
    state.bookmarks.filter { it.title.orEmpty().contains(state.searchQuery.trim(), ignoreCase = true) }.forEach { book ->
        val id = book.id.toString()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = id in state.selectedIds, onCheckedChange = { viewModel.toggleSelect(id) })
            Text(book.title.orEmpty())
        }
    }
}

/** 求助：联系方式、书名、作者、类型、连载状态、来源、补充说明（无需登录） */
@Composable
private fun HelpForm(state: PublishUiState, viewModel: PublishViewModel) {
    Choices(listOf("qq" to "QQ", "email" to "邮箱"), state.contactType, viewModel::onContactType)
    if (state.contactType == "qq") Field("QQ 号", state.qq, viewModel::onQq) else Field("邮箱", state.email, viewModel::onEmail)
    Field("书名", state.bookName, viewModel::onBookName)
    Field("作者", state.authorName, viewModel::onAuthorName)
    Field("类型（如 古言、现言）", state.novelType, viewModel::onNovelType)
    Choices(listOf("完结" to "完结", "连载" to "连载", "unknown" to "不确定"), state.updateStatus, viewModel::onUpdateStatus)
    Text("资源来源", style = MaterialTheme.typography.titleSmall)
    Choices(listOf("晋江" to "晋江", "长佩" to "长佩", "起点" to "起点", "other" to "其他"), state.sourceType, viewModel::onSourceType)
    if (state.sourceType == "other") Field("其他来源", state.sourceCustom, viewModel::onSourceCustom)
    Field("补充说明", state.helpContent, viewModel::onHelpContent, minLines = 3)
}

/** 资源：书名、作者、状态、网盘链接（最多 6 条） */
@Composable
private fun NovelForm(state: PublishUiState, uploading: Boolean, viewModel: PublishViewModel, onPickImage: () -> Unit) {
    Field("书名", state.novelBookName, viewModel::onNovelBookName)
    Field("作者", state.novelAuthor, viewModel::onNovelAuthor)
    Choices(listOf("完结" to "完结", "连载" to "连载"), state.novelStatus, viewModel::onNovelStatus)
    CategoryChips(state, viewModel)
    state.novelLinks.forEachIndexed { i, link ->
        Text("网盘链接 ${i + 1}", style = MaterialTheme.typography.titleSmall)
        Field("网盘", link.provider, { v -> viewModel.updateNovelLink(i) { it.copy(provider = v) } })
        Field("链接", link.url, { v -> viewModel.updateNovelLink(i) { it.copy(url = v) } })
        Field("提取码", link.code, { v -> viewModel.updateNovelLink(i) { it.copy(code = v) } })
        if (state.novelLinks.size > 1) TextButton(onClick = { viewModel.removeNovelLink(i) }) { Text("删除此链接") }
    }
    if (state.novelLinks.size < 6) OutlinedButton(onClick = viewModel::addNovelLink) { Text("添加链接") }
    ContentField("简介（可选）", state, uploading, viewModel, onPickImage)
}
