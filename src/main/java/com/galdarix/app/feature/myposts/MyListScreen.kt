package com.galdarix.app.feature.myposts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.galdarix.app.R
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.components.LoginPrompt
import com.galdarix.app.ui.components.RefreshableBox
import com.galdarix.app.ui.theme.JimeiTheme

/** 「我的」下的一张列表页（[title]）：每项一张卡片，点了进 [postIdOf] 那篇帖子；下拉刷新，空列表提示；未登录提示登录。 */
@Composable
internal fun <T> MyListScreen(
    navController: NavHostController,
    viewModel: MyListViewModel<T>,
    title: String,
    emptyText: String,
    key: (T) -> Any,
    postIdOf: (T) -> String,
    card: @Composable ColumnScope.(T) -> Unit,
) {
    val loggedIn by viewModel.loggedIn.collectAsStateWithLifecycle()
    val items by viewModel.items.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    MineListPage(navController, title, loading, viewModel::refresh, items.isEmpty(), emptyText, loggedOut = loggedIn == false) {
        items(items, key = key) { item ->
            Card(
                onClick = { navController.navigate(Route.detail(postIdOf(item))) },
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = JimeiTheme.colors.surface),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { card(item) }
            }
        }
    }
}

/** 「我的」下列表页的外框：返回、下拉刷新、空列表提示（[empty] 且不在加载时），[loggedOut] 时提示登录。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MineListPage(
    navController: NavHostController,
    title: String,
    loading: Boolean,
    onRefresh: () -> Unit,
    empty: Boolean,
    emptyText: String,
    loggedOut: Boolean = false,
    list: LazyListScope.() -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                windowInsets = WindowInsets(0),
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = "返回")
                    }
                },
            )
        },
    ) { padding ->
        if (loggedOut) {
            LoginPrompt("登录后查看$title", onLogin = { navController.navigate(Route.LOGIN) },
                modifier = Modifier.fillMaxSize().padding(padding))
            return@Scaffold
        }
        RefreshableBox(
            refreshing = loading,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            if (!loading && empty) {
                Text(emptyText, color = JimeiTheme.colors.textMuted, modifier = Modifier.align(Alignment.Center))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = list,
            )
        }
    }
}
