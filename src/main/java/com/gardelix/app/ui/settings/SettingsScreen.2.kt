package com.gardelix.app.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.gardelix.app.data.api.AuthorOut
import com.gardelix.app.data.api.LoginMethodsOut
import com.gardelix.app.data.api.ProfileSettingsOut
import com.gardelix.app.data.api.SubscriptionOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.theme.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun profileLoad(state: State<Load<ProfileSettingsOut>>) = state.value

private fun loginMethods(state: State<LoginMethodsOut?>) = state.value

private fun subscriptionOut(state: State<SubscriptionOut?>) = state.value

private fun blockedAuthors(state: State<List<AuthorOut>?>) = state.value

internal fun themeMode(state: State<ThemeMode>): ThemeMode = state.value

// Which modal is showing; null hides it.
private fun dialogValue(state: MutableState<String?>): String? = state.value

internal fun setDialogValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

/** Shows a message when there is one. */
internal fun toast(app: AppDeps, msg: String?) {
    // A null message means there is nothing to report, so no toast appears.
    if (msg != null) {
        app.toast(msg)
    }
}

private fun onAvatarPicked(
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
    context: Context,
    app: AppDeps,
    uri: Uri?,
) {
    // The picker gives a null uri when nothing is chosen; no upload starts then.
    if (uri != null) {
        // Any message the upload returns is shown; null shows nothing.
        scope.launch { toast(app, viewModel.uploadAvatar(context, uri)) }
    }
}

private fun onCoverPicked(
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
    context: Context,
    app: AppDeps,
    uri: Uri?,
) {
    if (uri != null) {
        scope.launch { toast(app, viewModel.uploadCover(context, uri)) }
    }
}

internal fun nameValue(state: MutableState<String>): String = state.value

internal fun setNameValue(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun slugValue(state: MutableState<String>): String = state.value

internal fun setSlugValue(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun bioValue(state: MutableState<String>): String = state.value

internal fun setBioValue(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun websiteValue(state: MutableState<String>): String = state.value

internal fun setWebsiteValue(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun slugErrorValue(state: MutableState<String?>): String? = state.value

private fun setSlugErrorValue(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Items are added in on-screen order, so reordering these calls reorders the settings list.
 */
@Suppress("LongParameterList")
private fun LazyListScope.profileSections(
    profile: ProfileSettingsOut,
    coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    image: PickVisualMediaRequest,
    avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    scope: CoroutineScope,
    app: AppDeps,
    viewModel: SettingsViewModel,
    name: MutableState<String>,
    slug: MutableState<String>,
    slugError: MutableState<String?>,
    bio: MutableState<String>,
    website: MutableState<String>,
    theme: State<ThemeMode>,
    methods: State<LoginMethodsOut?>,
    dialog: MutableState<String?>,
    subscription: State<SubscriptionOut?>,
    blocked: State<List<AuthorOut>?>,
) {
    item { ProfileSectionTitle() }
    item { ProfileImages(coverPicker, image, profile, avatarPicker, scope, app, viewModel) }
    item { NameField(nameValue(name)) { setNameValue(name, it) } }
    item {
        UsernameField(slugValue(slug), slugErrorValue(slugError)) {
            setSlugValue(slug, it)
            // Any edit to the username clears the slug error, so a stale error is not shown
            // against text the user has since changed.
            setSlugErrorValue(slugError, null)
        }
    }
    item { BioField(bioValue(bio)) { setBioValue(bio, it) } }
    item { WebsiteField(websiteValue(website)) { setWebsiteValue(website, it) } }
    item { ProfileVisibilityRow(profile, scope, app, viewModel) }
    item { MessagingRow(profile, scope, app, viewModel) }
    item { SaveProfileButton(profile, scope, app, viewModel, name, slug, bio, website, slugError) }
    item { AppearanceHeader() }
    item { ThemeSection(viewModel, themeMode(theme)) }
    item { NotificationsHeader() }
    item { NotificationsRow() }
    item { SecurityHeader() }
    // Password, email and linked-account rows appear only once login methods are loaded; while the
    // value is null they are left out entirely.
    loginMethods(methods)?.let { out ->
        item { PasswordRow(out, dialog) }
        item { EmailRow(out, dialog) }
        item { LinkedAccountsSection(out, scope, app, viewModel) }
    }
    // The subscription header and section are shown only together, and only when a subscription
    // value is present.
    subscriptionOut(subscription)?.let { out ->
        item { SubscriptionHeader() }
        item { SubscriptionSection(out, app, dialog) }
    }
    item { AccountHeader() }
    // The verify prompt appears only for unverified profiles.
    if (!profile.isVerified) {
        item { VerifyEmailPrompt(profile, dialog) }
    }
    // Blocked authors are hidden both while still null and when the list is empty.
    blockedAuthors(blocked)?.takeIf { it.isNotEmpty() }?.let { list ->
        item { BlockedAuthorsSection(list, scope, app, viewModel) }
    }
    item { LegalLinks(app) }
    item { SupportLinks(app) }
    item { SignOutRow(viewModel) }
    item { DeleteAccountRow(dialog) }
    item { Footer() }
}

private fun onChangePassword(
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
    app: AppDeps,
    dialog: MutableState<String?>,
    cur: String,
    pass: String,
    conf: String,
) {
    scope.launch {
        // A null result is treated as success: the dialog closes only then, and an error leaves it
        // open so the user can correct and retry.
        val error = viewModel.changePassword(cur, pass, conf)
        toast(app, error)
        if (error == null) setDialogValue(dialog, null)
    }
}

private fun onChangeEmail(
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
    app: AppDeps,
    dialog: MutableState<String?>,
    email: String,
    pass: String,
    conf: String,
) {
    scope.launch {
        // Same rule as the password change: a returned error is shown and keeps the dialog open;
        // null closes it.
        val error = viewModel.changeEmail(email, pass, conf)
        toast(app, error)
        if (error == null) setDialogValue(dialog, null)
    }
}

private fun onAddSocialLink(
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
    app: AppDeps,
    dialog: MutableState<String?>,
    platform: String,
    link: String,
) {
    scope.launch {
        // The dialog closes only when no error comes back, so a rejected link can be edited in
        // place.
        val error = viewModel.addSocialLink(platform, link)
        toast(app, error)
        if (error == null) setDialogValue(dialog, null)
    }
}

private fun onDeleteAccount(
    scope: CoroutineScope,
    viewModel: SettingsViewModel,
    app: AppDeps,
    dialog: MutableState<String?>,
    pass: String,
    word: String,
) {
    scope.launch {
        // On failure the dialog stays open with the entered values, and the error is shown as a
        // toast.
        val error = viewModel.deleteAccount(pass, word)
        toast(app, error)
        if (error == null) setDialogValue(dialog, null)
    }
}

@Composable
private fun SecretField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
) {
    // Input is masked and kept on one line, for passwords and confirmation words.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
    )
}
