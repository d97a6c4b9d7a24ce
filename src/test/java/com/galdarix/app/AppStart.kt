package com.galdarix.app

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.TestEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.inject.Injector

/**
 * The host's part of an app start that Android does and Robolectric leaves out. Robolectric runs this plugin
 * (listed in META-INF/services) before it creates each test's Application:
 * - a fresh process: androidx.startup's and ProcessLifecycleOwner's statics as a new process has them
 *   (Robolectric keeps them from test to test, so the second app start would find them used by the first);
 * - its DataStores empty, as a new install has them;
 * - the manifest's content providers set up before the Application's onCreate (Robolectric's own step, off by
 *   default): androidx.startup's InitializationProvider starts ProcessLifecycleOwner, whose start GaldaRixApp's
 *   foreground observer turns into the "heartbeat" event.
 */
class AppStart(private val injector: Injector) : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        (injector.getInstance(TestEnvironment::class.java) as AndroidTestEnvironment).setInstallContentProviders(true)
        fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        field(AppInitializer::class.java, "sInstance").set(null, null)
        (field(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "initialized").get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        mapOf("registry" to LifecycleRegistry(owner), "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)
            .forEach { (name, value) -> field(ProcessLifecycleOwner::class.java, name).set(owner, value) }
        // the app's preferencesDataStore singletons emptied, as a new install has them (Robolectric keeps them from
        // test to test, with their login, caches and theme)
        listOf("ui.theme.ThemeViewModelKt", "data.repository.DeviceIdentityKt", "data.repository.AuthRepositoryKt",
            "data.repository.MoreRepositoryKt", "data.repository.NovelRepositoryKt").forEach { name ->
            Class.forName("com.galdarix.app.$name").declaredFields.filter { it.name.endsWith("\$delegate") }.forEach { f ->
                val delegate = f.apply { isAccessible = true }.get(null)
                @Suppress("UNCHECKED_CAST")
                val store = field(delegate.javaClass, "INSTANCE").get(delegate) as DataStore<Preferences>?
                runBlocking { store?.edit { it.clear() } }
            }
        }
    }
}
