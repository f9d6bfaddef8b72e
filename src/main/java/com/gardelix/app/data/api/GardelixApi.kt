/*
 * Maps each backend endpoint to a suspend function that Retrofit turns into an HTTP request,
 * decoding the response body into the declared return type. Functions with no return type only
 * wait for the call to finish and ignore any body. A failing call reaches the calling coroutine as
 * a thrown exception, not as a result value. Where a PUT has a matching DELETE on the same path,
 * both return the same type, so setting and clearing a state hand back one shape. Kotlin default
 * arguments fill paging and filter parameters where the function is called, so Retrofit still
 * sends them; only query parameters left null are dropped.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Описание Gardelix backend для Retrofit.
 * Пути ниже — ОТНОСИТЕЛЬНЫЕ: префикс резолвит Retrofit из baseurl.
 */
interface GardelixApi {

    // --- Auth ---------------------------------------------------------------

    @POST("auth/register")
    suspend fun register(@Body body: RegisterIn): TokenOut

    /**
     * Returns the same TokenOut as register and exchange, so all three ways of getting a session
     * yield one token shape.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginIn): TokenOut

    /**
     * Has no return type, so any response body is discarded; a failing status still surfaces as an
     * exception.
     */
    @POST("auth/logout")
    suspend fun logout()

    /**
     * Trades an ExchangeIn payload for a TokenOut, the same result type as login.
     */
    @POST("auth/exchange")
    suspend fun exchange(@Body body: ExchangeIn): TokenOut

    /**
     * Takes only an email and answers with DetailOut, the shape also returned by resendCode,
     * changePassword, addEmail, requestVerification and report.
     */
    @POST("auth/password-reset")
    suspend fun passwordReset(@Body body: EmailIn): DetailOut

    /**
     * Sends no body and no parameters, so nothing in this call says which account the code goes
     * to.
     */
    @POST("auth/resend-code")
    suspend fun resendCode(): DetailOut

    /**
     * Returns MeOut rather than DetailOut, so a successful verification hands back the account in
     * the same shape as me().
     */
    @POST("auth/verify-email")
    suspend fun verifyEmail(@Body body: CodeIn): MeOut

    // Telegram-вход: запуск → опрос статуса.
    @POST("auth/telegram/start")
    suspend fun telegramStart(@Body body: TelegramStartIn): TelegramStartOut

    /**
     * Second step of the Telegram login described above: it runs after telegramStart and is polled
     * with TelegramStatusIn to read the current TelegramStatusOut.
     */
    @POST("auth/telegram/status")
    suspend fun telegramStatus(@Body body: TelegramStatusIn): TelegramStatusOut

    // --- Me -----------------------------------------------------------------

    @GET("me")
    suspend fun me(): MeOut

    /**
     * Returns a raw JsonObject instead of a typed model, so callers read fields by key; a call
     * with no argument requests me/statistics?period=week.
     */
    @GET("me/statistics")
    suspend fun statistics(@Query("period") period: String = "week"): JsonObject

    @POST("me/password")
    suspend fun changePassword(@Body body: PasswordIn): DetailOut

    /**
     * Deletion is a POST with a body rather than a DELETE, and with no return type success is only
     * the absence of an exception.
     */
    @POST("me/delete")
    suspend fun deleteAccount(@Body body: DeleteAccountIn)

    @POST("me/email")
    suspend fun addEmail(@Body body: AddEmailIn): DetailOut

    @GET("me/activity/likes-received")
    suspend fun likesReceived(): List<ActivityOut>

    @GET("me/activity/likes-given")
    suspend fun likesGiven(): List<ActivityOut>

    @GET("me/activity/comments")
    suspend fun myComments(): List<ActivityOut>

    /**
     * With trackId left null Retrofit omits track_id from the query; myPlaylists(7) requests
     * me/playlists?track_id=7.
     */
    @GET("me/playlists")
    suspend fun myPlaylists(@Query("track_id") trackId: Int? = null): List<PlaylistOut>

    /**
     * kind and scope are required; q defaults to an empty string, which Retrofit still sends, so
     * an unfiltered call ends with q= in the query.
     */
    @GET("me/shareable")
    suspend fun shareable(
        @Query("kind") kind: String,
        @Query("scope") scope: String,
        @Query("q") q: String = "",
    ): List<ShareItemOut>

    @GET("me/subscription")
    suspend fun subscription(): SubscriptionOut

    /**
     * Takes the same CodeIn shape as verifyEmail and returns the same CancelOut as
     * subscriptionCancelCode.
     */
    @POST("me/subscription/cancel")
    suspend fun subscriptionCancel(@Body body: CodeIn): CancelOut

    @POST("me/subscription/cancel-code")
    suspend fun subscriptionCancelCode(): CancelOut

    @GET("me/login-methods")
    suspend fun loginMethods(): LoginMethodsOut

    /**
     * Returns the full LoginMethodsOut, the same type as loginMethods, so the remaining methods
     * come back in the same round trip.
     */
    @POST("me/login-methods/unlink")
    suspend fun unlink(@Body body: UnlinkIn): LoginMethodsOut

    @POST("me/verification")
    suspend fun requestVerification(@Body body: VerificationIn): DetailOut

    /**
     * The slug is placed in the query string and Retrofit URL-encodes it, so the caller passes it
     * unescaped.
     */
    @GET("me/slug-available")
    suspend fun slugAvailable(@Query("slug") slug: String): SlugOut

    // Регистрация push-токена устройства.
    @POST("me/push-devices")
    suspend fun addPushDevice(@Body body: PushDeviceIn)

    /**
     * Removal is a POST with the same PushDeviceIn body as addPushDevice, not a DELETE; the token
     * travels in the body in both cases.
     */
    @POST("me/push-devices/remove")
    suspend fun removePushDevice(@Body body: PushDeviceIn)

    @GET("generation/config")
    suspend fun generationConfig(): GenerationConfigOut

    // --- Public -------------------------------------------------------------

    @GET("tracks")
    suspend fun tracks(
        @Query("sort") sort: String = "top",
        @Query("period") period: String = "all",
        @Query("genre") genre: String? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") size: Int = 20,
    ): TrackPage

    /**
     * The Int id is written into the path: track(42) requests tracks/42.
     */
    @GET("tracks/{id}")
    suspend fun track(@Path("id") id: Int): TrackDetailOut

    /**
     * Paged by page number starting at 1 and returns the same TrackPage type as tracks and the
     * search calls.
     */
    @GET("feed/following")
    suspend fun feedFollowing(@Query("page") page: Int = 1): TrackPage

    /**
     * Returns a plain list capped by limit (10 by default), not a page object.
     */
    @GET("feed/authors")
    suspend fun feedAuthors(@Query("limit") limit: Int = 10): List<ArtistOut>

    @GET("feed/comments")
    suspend fun feedComments(@Query("page") page: Int = 1): FeedCommentPage

    @GET("feed/albums")
    suspend fun feedAlbums(@Query("page") page: Int = 1): AlbumPage

    // Перечень жанров с поиском (фильтр каталога). Пагинированный.
    @GET("genres")
    suspend fun genres(
        @Query("search") search: String = "",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
    ): GenrePage

    // --- Playback & download ------------------------------------------------

    @POST("tracks/{id}/play")
    suspend fun play(@Path("id") id: Int, @Body body: PlayIn): PlayOut

    /**
     * format defaults to mp3, and the call returns a UrlOut rather than the audio bytes, so
     * fetching the file itself is a separate request.
     */
    @GET("tracks/{id}/download")
    suspend fun download(@Path("id") id: Int, @Query("format") format: String = "mp3"): UrlOut

    // --- Stems --------------------------------------------------------------

    @GET("tracks/{id}/stems")
    suspend fun stems(@Path("id") id: Int): List<StemOut>

    // --- Karaoke ------------------------------------------------------------
    // `GET` — чтение имеющегося караоке, `POST` — запуск его получения.

    @GET("tracks/{id}/karaoke")
    suspend fun karaoke(@Path("id") id: Int): KaraokeOut

    /**
     * Shares the tracks/{id}/karaoke path and the KaraokeOut result with karaoke(); only the HTTP
     * method differs.
     */
    @POST("tracks/{id}/karaoke")
    suspend fun fetchKaraoke(@Path("id") id: Int): KaraokeOut

    // --- Generate -----------------------------------------------------------

    @POST("generate/{mode}")
    suspend fun generate(@Path("mode") mode: String, @Body body: JsonObject): JsonObject

    @Multipart
    @POST("generate/{mode}")
    suspend fun generateForm(
        @Path("mode") mode: String,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?,
    ): JsonObject

    // --- Comments -----------------------------------------------------------

    @GET("tracks/{id}/comments")
    suspend fun comments(@Path("id") id: Int, @Query("page") page: Int = 1): CommentPage

    /**
     * Posts to the track's comments path and returns the created CommentOut.
     */
    @POST("tracks/{id}/comments")
    suspend fun comment(@Path("id") id: Int, @Body body: CommentIn): CommentOut

    /**
     * Comment likes are addressed by comment id under comments/{id}, not by the track id used by
     * comments(); PUT sets the like and DELETE clears it.
     */
    @PUT("comments/{id}/like")
    suspend fun likeComment(@Path("id") id: Int): LikeOut

    @DELETE("comments/{id}/like")
    suspend fun unlikeComment(@Path("id") id: Int): LikeOut

    /**
     * No return type: success is only the absence of an exception.
     */
    @DELETE("comments/{id}")
    suspend fun deleteComment(@Path("id") id: Int)

    // --- Social & Library ----------------------------------------------------

    @PUT("tracks/{id}/like")
    suspend fun like(@Path("id") id: Int): LikeOut

    /**
     * Clears the like set by like(); both return LikeOut, as do the dislike and repost pairs.
     */
    @DELETE("tracks/{id}/like")
    suspend fun unlike(@Path("id") id: Int): LikeOut

    @PUT("tracks/{id}/dislike")
    suspend fun dislike(@Path("id") id: Int): LikeOut

    @DELETE("tracks/{id}/dislike")
    suspend fun undislike(@Path("id") id: Int): LikeOut

    @PUT("tracks/{id}/repost")
    suspend fun repost(@Path("id") id: Int): LikeOut

    @DELETE("tracks/{id}/repost")
    suspend fun unrepost(@Path("id") id: Int): LikeOut

    /**
     * Returns VoiceStateOut, not LikeOut; unmakeVoice on the same path returns the same type.
     */
    @PUT("tracks/{id}/voice")
    suspend fun makeVoice(@Path("id") id: Int): VoiceStateOut

    @DELETE("tracks/{id}/voice")
    suspend fun unmakeVoice(@Path("id") id: Int): VoiceStateOut

    /**
     * PUT publishes and DELETE on the same path unpublishes; both return PublishOut.
     */
    @PUT("tracks/{id}/publish")
    suspend fun publish(@Path("id") id: Int): PublishOut

    @DELETE("tracks/{id}/publish")
    suspend fun unpublish(@Path("id") id: Int): PublishOut

    /**
     * Users are addressed by a slug string, which Retrofit URL-encodes into the path segment.
     */
    @PUT("users/{slug}/follow")
    suspend fun follow(@Path("slug") slug: String): LikeOut

    @DELETE("users/{slug}/follow")
    suspend fun unfollow(@Path("slug") slug: String): LikeOut

    // --- Voice ---------------------------------------------------------------

    @GET("voice/status")
    suspend fun voiceStatus(@Query("task_id") taskId: Int): VoiceStatusOut

    /**
     * Unlike generateForm, file is non-null here, so the upload part is always sent; the response
     * is an untyped JsonObject.
     */
    @Multipart
    @POST("voice/source")
    suspend fun voiceSource(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): JsonObject

    /**
     * JSON body in and typed VoiceInitOut out, unlike the multipart voice calls around it.
     */
    @POST("voice/init")
    suspend fun voiceInit(@Body body: VoiceInitIn): VoiceInitOut

    @Multipart
    @POST("voice/verify")
    suspend fun voiceVerify(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): JsonObject

    /**
     * Returns a raw JsonObject, so callers read the result by key.
     */
    @POST("voice/validate")
    suspend fun voiceValidate(@Body body: VoiceValidateIn): JsonObject

    @GET("voice/draft")
    suspend fun voiceDraft(): VoiceDraftOut

    // --- Generation ----------------------------------------------------------

    @GET("generation/active")
    suspend fun activeTasks(): ActiveTasksOut

    /**
     * Paged history, page defaulting to 1; activeTasks above takes no paging.
     */
    @GET("generation/tasks")
    suspend fun taskHistory(@Query("page") page: Int = 1): TaskHistoryOut

    // --- Library -------------------------------------------------------------

    @GET("library/voices")
    suspend fun libraryVoices(@Query("page") page: Int = 1): VoicePage

    @GET("library/tracks")
    suspend fun libraryTracks(@Query("page") page: Int = 1): LibraryTrackPage

    // `PATCH /tracks/{id}` — редактирование метаданных.
    @PATCH("tracks/{id}")
    suspend fun editTrack(@Path("id") id: Int, @Body body: TrackEditIn): LibraryTrackOut

    /**
     * Uses the same tracks/{id} path as track() and editTrack; only the HTTP method picks read,
     * edit or delete.
     */
    @DELETE("tracks/{id}")
    suspend fun deleteTrack(@Path("id") id: Int)

    // --- Playlists -----------------------------------------------------------

    @GET("playlists/{id}")
    suspend fun playlist(@Path("id") id: Int): PlaylistDetailOut

    @POST("playlists")
    suspend fun createPlaylist(@Body body: TitleIn): PlaylistOut

    @PATCH("playlists/{id}")
    suspend fun renamePlaylist(@Path("id") id: Int, @Body body: TitleIn): PlaylistOut

    @DELETE("playlists/{id}")
    suspend fun deletePlaylist(@Path("id") id: Int)

    /**
     * Two path parameters: addToPlaylist(3, 42) sends PUT playlists/3/tracks/42, and both it and
     * removeFromPlaylist return the updated PlaylistOut.
     */
    @PUT("playlists/{id}/tracks/{track}")
    suspend fun addToPlaylist(@Path("id") id: Int, @Path("track") trackId: Int): PlaylistOut

    @DELETE("playlists/{id}/tracks/{track}")
    suspend fun removeFromPlaylist(@Path("id") id: Int, @Path("track") trackId: Int): PlaylistOut

    // --- Albums --------------------------------------------------------------

    @GET("albums/{id}")
    suspend fun album(@Path("id") id: Int): AlbumDetailOut

    /**
     * Returns a plain list with no paging, unlike libraryTracks.
     */
    @GET("me/albums")
    suspend fun myAlbums(): List<AlbumOut>

    // `POST /albums` ждёт multipart: поля альбома + обложка `cover`.
    @Multipart
    @POST("albums")
    suspend fun createAlbum(
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part cover: MultipartBody.Part?,
    ): AlbumOut

    /**
     * Editing sends JSON through AlbumEditIn, while createAlbum is multipart with a cover part.
     */
    @PATCH("albums/{id}")
    suspend fun editAlbum(@Path("id") id: Int, @Body body: AlbumEditIn): AlbumOut

    @DELETE("albums/{id}")
    suspend fun deleteAlbum(@Path("id") id: Int)

    /**
     * Same two-id path shape as addToPlaylist, returning the album as AlbumOut.
     */
    @PUT("albums/{id}/tracks/{track}")
    suspend fun addToAlbum(@Path("id") id: Int, @Path("track") trackId: Int): AlbumOut

    @PUT("albums/{id}/publish")
    suspend fun publishAlbum(@Path("id") id: Int): AlbumOut

    @PUT("albums/{id}/like")
    suspend fun likeAlbum(@Path("id") id: Int): LikeOut

    @DELETE("albums/{id}/like")
    suspend fun unlikeAlbum(@Path("id") id: Int): LikeOut

    // --- Public profile reads -----------------------------------------------

    @GET("users/{slug}")
    suspend fun profile(@Path("slug") slug: String): ProfileOut

    /**
     * sort defaults to new here, while tracks() defaults to top.
     */
    @GET("users/{slug}/tracks")
    suspend fun userTracks(
        @Path("slug") slug: String,
        @Query("sort") sort: String = "new",
        @Query("page") page: Int = 1,
    ): TrackPage

    @GET("users/{slug}/reposts")
    suspend fun userReposts(
        @Path("slug") slug: String,
        @Query("page") page: Int = 1,
    ): TrackPage

    @GET("users/{slug}/albums")
    suspend fun userAlbums(@Path("slug") slug: String): List<AlbumOut>

    @GET("users/{slug}/playlists")
    suspend fun userPlaylists(@Path("slug") slug: String): List<PlaylistOut>

    @GET("users/{slug}/followers")
    suspend fun followers(
        @Path("slug") slug: String,
        @Query("page") page: Int = 1,
    ): UserPage

    /**
     * Same page-number paging and UserPage result as followers.
     */
    @GET("users/{slug}/following")
    suspend fun following(
        @Path("slug") slug: String,
        @Query("page") page: Int = 1,
    ): UserPage

    // --- Chat ----------------------------------------------------------------

    @GET("dialogs")
    suspend fun dialogs(): List<DialogOut>

    /**
     * Opened by the other user's slug; the dialogs/{id} calls below take an Int dialog id instead.
     */
    @POST("users/{slug}/dialog")
    suspend fun openDialog(@Path("slug") slug: String): DialogOut

    /**
     * Cursor paging instead of page numbers: with beforeId null the before_id parameter is
     * dropped, and messages(5, 120) requests dialogs/5/messages?before_id=120&limit=50.
     */
    @GET("dialogs/{id}/messages")
    suspend fun messages(
        @Path("id") id: Int,
        @Query("before_id") beforeId: Int? = null,
        @Query("limit") limit: Int = 50,
    ): MessagePage

    @POST("dialogs/{id}/messages")
    suspend fun sendMessage(@Path("id") id: Int, @Body body: MessageIn): ChatMessageOut

    /**
     * Multipart upload into a dialog; file is non-null, so a part is always sent, and the result
     * is a ChatMessageOut like sendMessage.
     */
    @Multipart
    @POST("dialogs/{id}/attachments")
    suspend fun sendAttachment(
        @Path("id") id: Int,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): ChatMessageOut

    /**
     * Message-level calls use messages/{id} with a message id, while dialog-level calls use
     * dialogs/{id}.
     */
    @PATCH("messages/{id}")
    suspend fun editMessage(@Path("id") id: Int, @Body body: EditIn): ChatMessageOut

    /**
     * Bulk deletion is a POST on the dialog carrying DeleteMessagesIn, not a DELETE per message.
     */
    @POST("dialogs/{id}/messages/delete")
    suspend fun deleteMessages(
        @Path("id") id: Int,
        @Body body: DeleteMessagesIn,
    ): DeletedOut

    /**
     * PUT pins and DELETE on the same path unpins; neither returns a body.
     */
    @PUT("messages/{id}/pin")
    suspend fun pin(@Path("id") id: Int)

    @DELETE("messages/{id}/pin")
    suspend fun unpin(@Path("id") id: Int)

    /**
     * Returns the list of ReactionOut items for the message.
     */
    @PUT("messages/{id}/reaction")
    suspend fun react(@Path("id") id: Int, @Body body: ReactionIn): List<ReactionOut>

    /**
     * Takes a ClearIn body, while deleteDialog below takes only the id.
     */
    @POST("dialogs/{id}/clear")
    suspend fun clearDialog(@Path("id") id: Int, @Body body: ClearIn)

    @DELETE("dialogs/{id}")
    suspend fun deleteDialog(@Path("id") id: Int)

    /**
     * No body and no return type; the dialog id alone selects what is marked.
     */
    @POST("dialogs/{id}/read")
    suspend fun readDialog(@Path("id") id: Int)

    /// Add a shared geo location message to the dialog.
    @POST("dialogs/{id}/location")
    suspend fun sendLocation(@Path("id") id: Int, @Body body: LocationIn): ChatMessageOut

    /// Update a running geo message.
    @PUT("messages/{id}/location")
    suspend fun updateLocation(
        @Path("id") id: Int,
        @Body body: LocationUpdateIn,
    )

    /// Stop sharing the geo message.
    @DELETE("messages/{id}/location")
    suspend fun stopLocation(@Path("id") id: Int)

    // --- Search --------------------------------------------------------------

    @GET("search/tracks")
    suspend fun searchTracks(@Query("q") q: String, @Query("page") page: Int = 1): TrackPage

    /**
     * Same q-plus-page shape as searchTracks, returning ArtistPage.
     */
    @GET("search/artists")
    suspend fun searchArtists(
        @Query("q") q: String,
        @Query("page") page: Int = 1,
    ): ArtistPage

    @GET("search/albums")
    suspend fun searchAlbums(
        @Query("q") q: String,
        @Query("page") page: Int = 1,
    ): AlbumPage

    // --- Settings profile / avatar / cover ----------------------------------

    @GET("me/profile")
    suspend fun profileSettings(): ProfileSettingsOut

    /**
     * PATCH returns the full ProfileSettingsOut, the same type as profileSettings.
     */
    @PATCH("me/profile")
    suspend fun editProfile(@Body body: ProfileSettingsIn): ProfileSettingsOut

    /**
     * The part carries no name in the annotation because Retrofit requires MultipartBody.Part
     * arguments to supply their own form name.
     */
    @Multipart
    @POST("me/avatar")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): ProfileSettingsOut

    @DELETE("me/avatar")
    suspend fun deleteAvatar(): ProfileSettingsOut

    /**
     * Mixes an unnamed file part with a named position_y part, so the caller must wrap the
     * position as a RequestBody.
     */
    @Multipart
    @POST("me/cover")
    suspend fun uploadCover(
        @Part cover: MultipartBody.Part,
        @Part("position_y") positionY: RequestBody,
    ): ProfileSettingsOut

    /**
     * Like deleteAvatar, returns the updated ProfileSettingsOut.
     */
    @DELETE("me/cover")
    suspend fun deleteCover(): ProfileSettingsOut

    // --- Game (Slots + Wheel) -----------------------------------------------

    @GET("game")
    suspend fun game(): GameOut

    /**
     * POST with no body or parameters; spinWheel returns the same SpinOut.
     */
    @POST("game/slots")
    suspend fun spinSlots(): SpinOut

    @POST("game/wheel")
    suspend fun spinWheel(): SpinOut

    // --- Moderation reports -------------------------------------------------

    @GET("reports/reasons")
    suspend fun reportReasons(): List<ReasonOut>

    /**
     * Returns DetailOut; reportReasons above lists the ReasonOut items.
     */
    @POST("reports")
    suspend fun report(@Body body: ReportIn): DetailOut

    // --- User blocking ------------------------------------------------------

    @PUT("users/{slug}/block")
    suspend fun block(@Path("slug") slug: String): BlockOut

    /**
     * Both block and unblock return BlockOut, and blocked() lists users as AuthorOut.
     */
    @DELETE("users/{slug}/block")
    suspend fun unblock(@Path("slug") slug: String): BlockOut

    @GET("me/blocked")
    suspend fun blocked(): List<AuthorOut>

    // --- Notifications REST -------------------------------------------------

    @GET("notifications/unread")
    suspend fun unread(): UnreadOut

    /**
     * filter defaults to all and page to 1.
     */
    @GET("notifications")
    suspend fun notifications(
        @Query("filter") filter: String = "all",
        @Query("page") page: Int = 1,
    ): NotificationPage

    /**
     * Takes the same NotificationIdsIn as deleteNotifications, and both return UnreadOut, the type
     * returned by unread().
     */
    @POST("notifications/read")
    suspend fun markRead(@Body body: NotificationIdsIn): UnreadOut

    @POST("notifications/delete")
    suspend fun deleteNotifications(@Body body: NotificationIdsIn): UnreadOut

    // --- Payments -----------------------------------------------------------

    @GET("tariffs")
    suspend fun tariffs(): TariffsOut

    @GET("me/transactions")
    suspend fun transactions(@Query("page") page: Int = 1): TransactionPage

    /**
     * Returns a PayOut; paymentStatus below reads an invoice by its id.
     */
    @POST("payments/start")
    suspend fun startPayment(@Body body: PayIn): PayOut

    /**
     * The invoice id is a String, unlike the Int ids elsewhere, and is URL-encoded into the path.
     */
    @GET("payments/{invoice}")
    suspend fun paymentStatus(@Path("invoice") invoiceId: String): PaymentStatusOut

    // --- Блог ----------------------------------------------------------------

    @GET("blog")
    suspend fun blog(
        @Query("category") category: String? = null,
        @Query("page") page: Int = 1,
    ): PostPage

    /**
     * Reads one post by Int id; blog() above pages the list and drops category when it is null.
     */
    @GET("blog/{id}")
    suspend fun blogPost(@Path("id") id: Int): PostDetailOut

    // Категории блога (для фильтра).
    @GET("blog/categories")
    suspend fun blogCategories(): List<BlogCategoryOut>

    // --- Daily Mix ----------------------------------------------------------

    @GET("daily-mix")
    suspend fun dailyMix(): List<TrackOut>

    // --- Contest -------------------------------------------------------------

    @GET("contest")
    suspend fun contest(): ContestOut

    /**
     * POST with no body; the result is JoinOut, separate from ContestOut.
     */
    @POST("contest/join")
    suspend fun joinContest(): JoinOut

    // --- Lyrics Generator ----------------------------------------------------

    @POST("lyrics/generate")
    suspend fun generateLyrics(@Body body: LyricsIn): LyricsTaskStarted

    /**
     * Reads a lyrics task by Int id under lyrics/tasks/{id}; generateLyrics above starts one and
     * returns LyricsTaskStarted.
     */
    @GET("lyrics/tasks/{id}")
    suspend fun lyricsTask(@Path("id") id: Int): LyricsTaskOut
}
