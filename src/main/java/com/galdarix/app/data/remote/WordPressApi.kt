package com.galdarix.app.data.remote

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 吉美评 WordPress REST API：WP 原生端点 + 吉美评插件自定义端点。
 */
interface WordPressApi {

    /**
     * 文章列表（默认按时间倒序）。
     */
    @GET("wp-json/wp/v2/posts")
    suspend fun getPosts(
        @Query("search") search: String? = null,
        @Query("categories") categories: String? = null,   // 逗号分隔的分类 id
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("orderby") orderby: String = "date",        // date / modified
        @Query("order") order: String = "desc",
        @Query("_embed") embed: String = "true"            // 让封面等一次性嵌入
    ): List<WpPost>

    /**
     * 评论列表（可按 post 过滤）。
     */
    @GET("wp-json/wp/v2/comments")
    suspend fun getComments(
        @Query("post") post: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("order") order: String = "asc",
        @Query("status") status: String = "approve"
    ): List<WpComment>

    /**
     * 文章详情。
     */
    @GET("wp-json/wp/v2/posts/{id}")
    suspend fun getPost(
        @retrofit2.http.Path("id") id: String,
        @Query("_embed") embed: String = "true"
    ): WpPost

    /** 下载跳转记录（admin-ajax 表单提交） */
    @FormUrlEncoded
    @POST("wp-admin/admin-ajax.php")
    suspend fun coreDownloadTrack(
        @Field("action") action: String = "core_download_track",
        @Field("post_id") postId: Long,
        @Field("pan_type") panType: String
    ): ResponseBody

    // ════════════════════════════════════════════════════════════════
    //   吉美评插件自定义命名空间 /wp-json/galdarix/v1/...
    // ════════════════════════════════════════════════════════════════

    /** App 版本检查 */
    @GET("wp-json/galdarix/v1/app/version")
    suspend fun jmAppVersion(): JmAppVersion

    /** 首页聚合数据 */
    @GET("wp-json/galdarix/v1/home")
    suspend fun jmHome(@Query("per_page") perPage: Int = 30): JmHomeResponse

    /** 编辑推荐 */
    @GET("wp-json/galdarix/v1/editor_picks")
    suspend fun jmEditorPicks(): List<JmPost>

    /** 列表接口：搜索 / 按分类 / 按标签 / 排序 */
    @GET("wp-json/galdarix/v1/posts")
    suspend fun jmPosts(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("search") search: String? = null,
        @Query("category") category: String? = null,
        @Query("tag") tag: String? = null,
        @Query("orderby") orderby: String = "date",
        @Query("order") order: String = "desc",
        @Header("X-Jimei-Token") token: String? = null
    ): List<JmPost>

    /** 文章详情 */
    @GET("wp-json/galdarix/v1/posts/{id}")
    suspend fun jmPost(
        @retrofit2.http.Path("id") id: String,
        @Header("X-Jimei-Token") token: String? = null
    ): JmPost

    /** 按 id 一次拉多篇文章 */
    @retrofit2.http.POST("wp-json/galdarix/v1/posts/by_ids")
    suspend fun jmPostsByIds(@retrofit2.http.Body body: JmPostsByIdsRequest): List<JmPost>

    /** 统计：上报观看 */
    @retrofit2.http.POST("wp-json/galdarix/v1/posts/{id}/view")
    suspend fun jmRecordView(
        @retrofit2.http.Path("id") id: String,
        @retrofit2.http.Body body: JmViewRequest
    ): JmViewResult

    /** 统计：上报点击跳转下载 */
    @retrofit2.http.POST("wp-json/galdarix/v1/posts/{id}/jump")
    suspend fun jmRecordJump(
        @retrofit2.http.Path("id") id: String,
        @retrofit2.http.Body body: JmJumpRequest
    ): JmJumpResult

    /** 排行榜：默认 type = download, period = week */
    @GET("wp-json/galdarix/v1/rankings")
    suspend fun jmRankings(
        @Query("type") type: String = "download",
        @Query("period") period: String = "week",
        @Query("page") page: Int = 1
    ): List<JmPost>

    /** 热门搜索词 */
    @GET("wp-json/galdarix/v1/search/hot")
    suspend fun jmHotSearch(@Query("limit") limit: Int = 12): List<JmHotKeyword>

    /** 标签列表 */
    @GET("wp-json/galdarix/v1/tags")
    suspend fun jmTags(@Query("per_page") perPage: Int = 100): List<JmTag>

    /** 分类列表 */
    @GET("wp-json/galdarix/v1/categories")
    suspend fun jmCategories(): List<JmCategory>

    // ── 用户系统 ──────────────────
    // 登录 / 注册 / 我的帖子 / 我的评论 / 发评论

    /** 发送验证码 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/send_code")
    suspend fun jmSendCode(@retrofit2.http.Body body: JmSendCodeRequest): JmSendCodeResult

    /** 注册，返回与登录相同的结果 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/register")
    suspend fun jmRegister(@retrofit2.http.Body body: JmRegisterRequest): JmLoginResult

    /** 发送重置密码验证码 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/send_reset_code")
    suspend fun jmSendResetCode(@retrofit2.http.Body body: JmSendCodeRequest): JmSendCodeResult

    /** 重置密码 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/reset_password")
    suspend fun jmResetPassword(@retrofit2.http.Body body: JmResetPasswordRequest): JmResetPasswordResult

    /** 登录 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/login")
    suspend fun jmLogin(@retrofit2.http.Body body: JmLoginRequest): JmLoginResult

    /** 获取当前登录用户 */
    @GET("wp-json/galdarix/v1/auth/me")
    suspend fun jmMe(@Header("X-Jimei-Token") token: String): JmUser

    /** 登出 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/logout")
    suspend fun jmLogout(@Header("X-Jimei-Token") token: String): JmLogoutResult

    /** 上传头像（multipart/form-data） */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/avatar")
    suspend fun jmUploadAvatar(
        @retrofit2.http.Part file: okhttp3.MultipartBody.Part,
        @Header("X-Jimei-Token") token: String
    ): JmAvatarResult

    /** 更新资料，返回最新用户信息 */
    @retrofit2.http.POST("wp-json/galdarix/v1/auth/profile")
    suspend fun jmUpdateProfile(@retrofit2.http.Body body: JmProfileRequest,
                                @Header("X-Jimei-Token") token: String): JmUser

    /** 申请网页 ticket */
    @retrofit2.http.POST("wp-json/galdarix/v1/app/web/ticket")
    suspend fun jmWebTicket(
        @Header("X-Jimei-Token") token: String,
        @retrofit2.http.Body body: JmWebTicketRequest
    ): JmWebTicketResult

    // ── 图片上传 ──────────────────

    /**
     * 上传图片（multipart/form-data）。需要登录 token。
     */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("wp-json/galdarix/v1/media/upload")
    suspend fun jmUploadImage(
        @retrofit2.http.Part file: okhttp3.MultipartBody.Part,
        @Header("X-Jimei-Token") token: String
    ): JmUploadResult

    /** 我发的帖子 */
    @GET("wp-json/galdarix/v1/my/posts")
    suspend fun jmMyPosts(@Header("X-Jimei-Token") token: String): List<JmPost>

    /** 我发的评论 */
    @GET("wp-json/galdarix/v1/my/comments")
    suspend fun jmMyComments(@Header("X-Jimei-Token") token: String): List<JmMyComment>

    /** 某文章的评论列表 */
    @GET("wp-json/galdarix/v1/posts/{id}/comments")
    suspend fun jmComments(@retrofit2.http.Path("id") id: String): List<JmComment>

    /** 最新评论 */
    @GET("wp-json/galdarix/v1/latest-comments")
    suspend fun jmLatestComments(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 30
    ): JmLatestCommentList

    // ── 收藏 ─────────────────
    /** 收藏列表 */
    @GET("wp-json/galdarix/v1/user/bookmarks")
    suspend fun jmBookmarks(@Header("X-Jimei-Token") token: String): List<JmPost>
    /** 添加收藏 */
    @POST("wp-json/galdarix/v1/user/bookmarks")
    suspend fun jmAddBookmark(
        @Body body: JmBookmarkRequest,
        @Header("X-Jimei-Token") token: String
    ): JmBookmarkResult
    /** 取消收藏 */
    @DELETE("wp-json/galdarix/v1/user/bookmarks")
    suspend fun jmRemoveBookmark(
        @Query("post_id") postId: Long,
        @Header("X-Jimei-Token") token: String
    ): JmBookmarkResult

    // ── 通知 ─────────────────
    /** 通知列表 */
    @GET("wp-json/galdarix/v1/notifications")
    suspend fun jmNotifications(@Header("X-Jimei-Token") token: String): List<JmNotification>
    /** 未读数 */
    @GET("wp-json/galdarix/v1/notifications/unread")
    suspend fun jmNotificationsUnread(@Header("X-Jimei-Token") token: String): JmUnreadCount
    /** 标记已读 */
    @retrofit2.http.POST("wp-json/galdarix/v1/notifications/read")
    suspend fun jmNotificationsRead(@Header("X-Jimei-Token") token: String): JmReadResult

    // ── 积分排行榜 ─────────
    /** 积分排行榜。返回 JSON 对象（不是列表）。 */
    @GET("wp-json/galdarix/v1/rankings/points")
    suspend fun jmPointsRanking(@Header("X-Jimei-Token") token: String): JmPointsRankingResult

    /** 发表评论（token 可选） */
    @retrofit2.http.POST("wp-json/galdarix/v1/comments")
    suspend fun jmCreateComment(
        @retrofit2.http.Body body: JmCommentRequest,
        @Header("X-Jimei-Token") token: String? = null
    ): JmCommentResult

    /** 网盘链接反馈（token 可选） */
    @POST("wp-json/galdarix/v1/netdisk/report")
    suspend fun jmReportNetdisk(
        @Body body: JmNetdiskReportRequest,
        @Header("X-Jimei-Token") token: String? = null
    ): JmNetdiskReportResult

    // ── 点赞 ─────────
    /** 切换点赞。需要登录。 */
    @retrofit2.http.POST("wp-json/galdarix/v1/posts/{id}/like")
    suspend fun jmToggleLike(
        @retrofit2.http.Path("id") id: String,
        @Header("X-Jimei-Token") token: String
    ): JmLikeResult

    // ── 每日签到 ─────────
    /** 今日签到状态。需要登录。 */
    @GET("wp-json/galdarix/v1/checkin/status")
    suspend fun jmCheckinStatus(@Header("X-Jimei-Token") token: String): JmCheckinStatus

    /** 签到。需要登录。 */
    @retrofit2.http.POST("wp-json/galdarix/v1/checkin")
    suspend fun jmCheckin(@Header("X-Jimei-Token") token: String): JmCheckinResult

    // ── 发帖 ──
    /** 发布文章。需要登录。 */
    @retrofit2.http.POST("wp-json/galdarix/v1/posts")
    suspend fun jmCreatePost(
        @retrofit2.http.Body body: JmCreatePostRequest,
        @Header("X-Jimei-Token") token: String
    ): JmCreatePostResult

    // ── 「更多」页 ──
    /** 「更多」页配置 */
    @GET("wp-json/galdarix/v1/app/more")
    suspend fun jmMoreConfig(@Query("v") version: Int = 0): JmMoreConfig

    /** 「更多」内容项点击上报 */
    @retrofit2.http.POST("wp-json/galdarix/v1/app/more/click")
    suspend fun jmMoreClick(@retrofit2.http.Body body: JmMoreClickRequest): JmMoreClickResult

    // ── 统计 ──
    /** 上报统计事件 */
    @POST("wp-json/galdarix/v1/stats/event")
    suspend fun jmStatsEvent(@retrofit2.http.Body body: JmStatsEvent)

    // ── 帮助中心 ──
    /** 提交帮助反馈 */
    @retrofit2.http.POST("wp-json/galdarix/v1/help/messages")
    suspend fun jmCreateHelpMessage(
        @retrofit2.http.Body body: JmCreateHelpRequest
    ): JmHelpSubmitResult

    /** 帮助反馈列表 */
    @GET("wp-json/galdarix/v1/help/messages")
    suspend fun jmHelpMessages(
        @Query("status") status: String? = null,
        @Query("category") category: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): JmHelpListResult
}
