/*
 * Backs a settings screen by holding four server-loaded states (profile, login methods,
 * subscription, blocked authors) as StateFlows, all fetched in parallel on creation and again on
 * each reload. Each suspend action calls the API and returns a message for the user, or null when
 * there is nothing to show. On success, most actions write the server's reply straight into the
 * matching flow rather than reloading. Profile edits and avatar changes also call auth.refresh().
 * Callers await these suspend functions from their own scope, while logout and setTheme run in
 * viewModelScope and hand back their Job.
 */
package com.gardelix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.AddEmailIn
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.AuthorOut
import com.gardelix.app.data.api.CodeIn
import com.gardelix.app.data.api.LoginMethodsOut
import com.gardelix.app.data.api.PasswordIn
import com.gardelix.app.data.api.ProfileSettingsIn
import com.gardelix.app.data.api.ProfileSettingsOut
import com.gardelix.app.data.api.SubscriptionOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.UnlinkIn
import com.gardelix.app.data.api.VerificationIn
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.describe
import com.gardelix.app.data.filePart
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import com.gardelix.app.ui.theme.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/** Настройки. */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
    val settings: SettingsStore,
) : ViewModel() {

    /**
     * Starts as Loading so the screen shows progress before the first reply, and mutators later
     * replace it with Ready holding the server's updated profile.
     */
    private val _profile = MutableStateFlow<Load<ProfileSettingsOut>>(Load.Loading)
    val profile: StateFlow<Load<ProfileSettingsOut>> = _profile

    /**
     * Null means either not loaded yet or the request failed, and the two cases are not told
     * apart.
     */
    private val _methods = MutableStateFlow<LoginMethodsOut?>(null)
    val methods: StateFlow<LoginMethodsOut?> = _methods

    private val _subscription = MutableStateFlow<SubscriptionOut?>(null)
    val subscription: StateFlow<SubscriptionOut?> = _subscription

    /**
     * Null only until the first load ends, because a failed request stores an empty list.
     */
    private val _blocked = MutableStateFlow<List<AuthorOut>?>(null)
    val blocked: StateFlow<List<AuthorOut>?> = _blocked

    init { reload() }

    /**
     * The four requests run as independent coroutines, so they may finish in any order and one
     * failure leaves the others intact. Calling it again starts new requests without cancelling
     * ones still running.
     */
    fun reload() {
        viewModelScope.load(_profile, true) { api.profileSettings() }
        viewModelScope.launch { _methods.value = runCatching { apiCall { api.loginMethods() } }.getOrNull() }
        viewModelScope.launch { _subscription.value = runCatching { apiCall { api.subscription() } }.getOrNull() }
        viewModelScope.launch { _blocked.value = runCatching { apiCall { api.blocked() } }.getOrDefault(emptyList()) }
    }

    /**
     * Gives null when the block completes and the exception's message when it throws ApiException.
     * Any other exception escapes to the caller.
     */
    private suspend fun errorOrNull(block: suspend () -> Unit): String? = try { apiCall { block() }; null } catch (e: ApiException) { e.message }

    suspend fun save(input: ProfileSettingsIn): String? = errorOrNull {
        val out = api.editProfile(input)
        _profile.value = Load.Ready(out)
        auth.refresh()
    }

    /** Проверка занятости адреса. Возвращает сообщение, если адрес занят. */
    suspend fun slugCheck(slug: String): String? {
        // Any failure of the check itself returns null, so the slug is then treated as free.
        val r = runCatching { apiCall { api.slugAvailable(slug) } }.getOrNull() ?: return null
        // For example, available=false with error=null yields "Адрес занят", and available=true
        // yields null whatever error holds.
        return if (!r.available) r.error ?: "Адрес занят" else null
    }

    /** Загрузка аватара (multipart, поле avatar). */
    suspend fun uploadAvatar(context: Context, uri: Uri): String? = errorOrNull {
        // Reading the file through describe and filePart happens on the IO dispatcher, so the
        // caller's thread never blocks on the content resolver.
        val part = withContext(Dispatchers.IO) { filePart(context, "avatar", describe(context, uri)) }
        val out = api.uploadAvatar(part)
        _profile.value = Load.Ready(out)
        auth.refresh()
    }

    /** Удалить аватар. */
    suspend fun deleteAvatar(): String? = errorOrNull {
        val out = api.deleteAvatar()
        _profile.value = Load.Ready(out)
        auth.refresh()
    }

    /** Загрузка обложки (multipart, поле cover). */
    suspend fun uploadCover(context: Context, uri: Uri): String? = errorOrNull {
        val part = withContext(Dispatchers.IO) { filePart(context, "cover", describe(context, uri)) }
        // Sends the fixed value 50 as a text/plain form part beside the image.
        val pos = "50".toRequestBody("text/plain".toMediaTypeOrNull())
        val out = api.uploadCover(part, pos)
        _profile.value = Load.Ready(out)
    }

    /** Удалить обложку. */
    suspend fun deleteCover(): String? = errorOrNull {
        val out = api.deleteCover()
        _profile.value = Load.Ready(out)
    }

    /** «detail» в ответе — сообщение для пользователя (не ошибка). */
    suspend fun changePassword(current: String, password: String, confirm: String): String? =
        try { apiCall { api.changePassword(PasswordIn(current, password, confirm)) }.detail } catch (e: ApiException) { e.message }

    /**
     * Like changePassword, this returns the server's detail on success and the exception message
     * on failure, so the caller cannot tell the two apart by the return value.
     */
    suspend fun addEmail(email: String, password: String, confirm: String): String? =
        try { apiCall { api.addEmail(AddEmailIn(email, password, confirm)) }.detail } catch (e: ApiException) { e.message }

    /**
     * The server answers with the updated method list, which replaces the current one.
     */
    suspend fun unlink(method: String): String? = errorOrNull { _methods.value = api.unlink(UnlinkIn(method)) }

    /** Шаг 1 отмены: вернёт detail; при cancelled данные перезагружаются. */
    suspend fun cancelCode(): String? = try {
        val r = apiCall { api.subscriptionCancelCode() }
        // reload() only launches coroutines, so detail comes back before the refreshed data
        // arrives.
        if (r.cancelled) reload(); r.detail
    } catch (e: ApiException) { e.message }

    /** Шаг 2 отмены по коду. */
    suspend fun cancelConfirm(code: String): String? = try {
        val r = apiCall { api.subscriptionCancel(CodeIn(code)) }
        // Unlike cancelCode, this reloads on any successful reply without checking a flag.
        reload(); r.detail
    } catch (e: ApiException) { e.message }

    suspend fun unblock(user: AuthorOut): String? = errorOrNull {
        api.unblock(user.slug)
        // Drops the entry locally by id instead of refetching. If the list was still null, it
        // stays null.
        _blocked.value = _blocked.value?.filterNot { it.id == user.id }
    }

    suspend fun verification(platform: String, link: String): String? =
        try { apiCall { api.requestVerification(VerificationIn(platform, link)) }.detail } catch (e: ApiException) { e.message }

    /** Полное удаление аккаунта (см. AuthRepository.deleteAccount). */
    suspend fun deleteAccount(password: String, confirmation: String): String? =
        try { auth.deleteAccount(password, confirmation); null } catch (e: ApiException) { e.message }

    /**
     * Returns the Job so the caller can join it, for example to navigate only once logout
     * completes.
     */
    fun logout(): Job = viewModelScope.launch { auth.logout() }
    fun setTheme(mode: ThemeMode): Job = viewModelScope.launch { settings.setTheme(mode) }
}
