/*
 * Supplies app-wide singletons through Hilt: an OkHttp client that tags requests with the device
 * id, a Retrofit instance on top of it with a lenient Gson converter, the WordPressApi built from
 * that Retrofit, and the Room database. The DAO providers are unscoped, so each injection asks the
 * single database for its DAO again.
 */
package com.galdarix.app.data.di

import android.app.Application
import androidx.room.Room
import com.galdarix.app.data.local.AppDatabase
import com.galdarix.app.data.local.BookmarkDao
import com.galdarix.app.data.local.JumpHistoryDao
import com.galdarix.app.data.local.LocalCommentDao
import com.galdarix.app.data.local.NetdiskLinkDao
import com.galdarix.app.data.local.PostCacheDao
import com.galdarix.app.data.remote.LenientGson
import com.galdarix.app.data.remote.WordPressApi
import com.galdarix.app.data.repository.DeviceIdentity
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    /**
     * Retrofit rejects a base URL without a trailing slash, so this value and any galdarix.baseUrl
     * override must end in '/'. The override is read only when the singleton Retrofit is first
     * built, so it must be set before then.
     */
    private const val BASE_URL = "https://forum-site.example/"

    /** JVM 系统属性 galdarix.baseUrl 可把请求指向别的站点（如本机的替身服务器），否则用 BASE_URL。 */
    private val baseUrl: String get() = System.getProperty("galdarix.baseUrl") ?: BASE_URL

    @Provides
    @Singleton
    fun provideOkHttpClient(identity: DeviceIdentity): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            // 仅记录请求行与响应行，不打印 header 与 body
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Application interceptors run in the order they are added. The device-id one comes first,
        // so logging sees the final request. header() replaces any X-Device-Id already present.
        // deviceIdBlocking() runs on the thread that issues each request.
        return OkHttpClient.Builder()
            // 给每个请求挂上 X-Device-Id 头
            .addInterceptor(Interceptor { chain ->
                val req = chain.request().newBuilder()
                    .header("X-Device-Id", identity.deviceIdBlocking())
                    .build()
                chain.proceed(req)
            })
            .addInterceptor(logging)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        // 用宽松解析的 Gson
        .addConverterFactory(GsonConverterFactory.create(LenientGson.instance))
        .build()

    @Provides
    @Singleton
    fun provideWordPressApi(retrofit: Retrofit): WordPressApi =
        retrofit.create(WordPressApi::class.java)

    /**
     * No destructive fallback is set, so if a stored database version has no listed migration
     * path, Room throws on open instead of recreating the database.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(app: Application): AppDatabase =
        Room.databaseBuilder(app, AppDatabase::class.java, AppDatabase.NAME)
            .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4)
            .build()

    @Provides fun providePostCacheDao(db: AppDatabase): PostCacheDao = db.postCacheDao()
    @Provides fun provideNetdiskLinkDao(db: AppDatabase): NetdiskLinkDao = db.netdiskLinkDao()
    @Provides fun provideBookmarkDao(db: AppDatabase): BookmarkDao = db.bookmarkDao()
    @Provides fun provideJumpHistoryDao(db: AppDatabase): JumpHistoryDao = db.jumpHistoryDao()
    @Provides fun provideLocalCommentDao(db: AppDatabase): LocalCommentDao = db.localCommentDao()
}
