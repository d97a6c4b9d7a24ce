/*
 * Hosts the whole UI in one activity: a theme wrapper picked from the user's theme choice, around
 * a scaffold with a bottom bar and a navigation host. The theme choice comes from a ViewModel's
 * StateFlow. The More tab settings come from a repository flow, with a default MoreTab until a
 * config is emitted. Checking the session and refreshing the More config wait until well after the
 * activity is created.
 */
package com.galdarix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.data.repository.MoreRepository
import com.galdarix.app.domain.model.MoreTab
import com.galdarix.app.navigation.NavHostEnterTransition
import com.galdarix.app.navigation.NavHostExitTransition
import com.galdarix.app.navigation.NavHostPopEnterTransition
import com.galdarix.app.navigation.NavHostPopExitTransition
import com.galdarix.app.navigation.NavHostRoutes
import com.galdarix.app.navigation.NavigationBarContent
import com.galdarix.app.navigation.Route
import com.galdarix.app.ui.theme.GaldaRixTheme
import com.galdarix.app.ui.theme.PaletteDeriver
import com.galdarix.app.ui.theme.ThemeChoice
import com.galdarix.app.ui.theme.ThemePresets
import com.galdarix.app.ui.theme.ThemeViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Milliseconds that post-launch repository work waits after onCreate.
 */
private const val STARTUP_DEFER_MS = 1500L

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var moreRepository: MoreRepository

    private val themeViewModel: ThemeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 启动后的非首屏工作延后：校验本地登录态、刷新「更多」配置
        lifecycleScope.launch {
            delay(STARTUP_DEFER_MS)
            authRepository.validateSession()
            moreRepository.refresh()
        }
        setContent {
            // collectAsState with no initial value reads the StateFlow's current value, so the
            // first frame already uses the current choice.
            val choice by themeViewModel.themeChoice.collectAsState()
            // AppTheme calls its content from a different branch per kind of choice; movable, the
            // shell keeps its state (current route, open sheets) when the choice changes kind.
            val shell = remember {
                movableContentOf {
                    // This is null until the repository's flow emits, and AppShell then renders
                    // with a default MoreTab(). A later emission recomposes the shell with the
                    // configured tab.
                    val moreConfig by moreRepository.config.collectAsState(initial = null)
                    AppShell(moreConfig?.tab ?: MoreTab())
                }
            }
            AppTheme(choice) { shell() }
        }
    }
}

/**
 * Chooses the palette source for each kind of choice. System follows the device dark mode and the
 * theme's default colors. Preset looks up the dark flag, palette, gradients and native color
 * scheme by id. Custom builds colors and gradients from an accent hex and a tone.
 */
@Composable
private fun AppTheme(choice: ThemeChoice, content: @Composable () -> Unit) {
    when (choice) {
        ThemeChoice.System -> GaldaRixTheme(darkTheme = isSystemInDarkTheme(), content = content)
        is ThemeChoice.Preset -> GaldaRixTheme(
            darkTheme = ThemePresets.isDark(choice.id),
            colors = ThemePresets.paletteOf(choice.id),
            gradients = ThemePresets.gradientsOf(choice.id),
            nativeColorScheme = ThemePresets.nativeOf(choice.id),
            content = content,
        )
        is ThemeChoice.Custom -> {
            // Custom passes no nativeColorScheme, so GaldaRixTheme's default is used, and the dark
            // flag comes from the tone rather than the system setting.
            val derived = PaletteDeriver.derive(choice.accentHex, choice.tone)
            GaldaRixTheme(
                darkTheme = choice.tone.isDark,
                colors = derived.colors,
                gradients = derived.gradients,
                content = content,
            )
        }
    }
}

@Composable
private fun AppShell(moreTab: MoreTab) {
    // The controller is created inside the movable shell, so the back stack survives a change in
    // the kind of theme choice.
    val navController = rememberNavController()
    val backStackEntry = navController.currentBackStackEntryAsState()
    Scaffold(
        bottomBar = {
            NavigationBar { NavigationBarContent(moreTab, backStackEntry, navController) }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Starts at Route.HOME. The graph comes from NavHostRoutes, which receives the same
            // controller the bottom bar uses. Each transition lambda is evaluated when a
            // navigation animates.
            NavHost(
                navController = navController,
                startDestination = Route.HOME,
                enterTransition = { NavHostEnterTransition() },
                exitTransition = { NavHostExitTransition() },
                popEnterTransition = { NavHostPopEnterTransition() },
                popExitTransition = { NavHostPopExitTransition() },
                builder = NavHostRoutes(navController),
            )
        }
    }
}
