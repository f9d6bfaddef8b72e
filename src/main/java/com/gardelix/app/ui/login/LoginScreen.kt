/*
 * Renders one sign-in screen whose whole content follows the view model's state, above all its
 * mode: LOGIN, REGISTER, VERIFY or RESET. Each mode picks its own title, subtitle, input fields,
 * main button label and secondary links. Every field edit goes back to the view model as a copy of
 * the current state, and the main button always calls submit. The screen calls onClose once the
 * state reports verified. SocialButtons and SocialButton draw the external sign-in row, and Field
 * is the shared text input with an optional error line and a show/hide toggle for secrets.
 */
package com.gardelix.app.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.GardelixLogo
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.success

/**
 * With no vm argument, hiltViewModel() supplies the instance scoped to the nearest
 * ViewModelStoreOwner, so callers normally pass only onClose.
 */
@Composable
fun LoginScreen(onClose: () -> Unit, vm: LoginViewModel = hiltViewModel()) {
    // Used here only by the back arrow, which navigates through app.nav rather than calling
    // onClose.
    val app = LocalApp.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and every
    // new state recomposes the whole screen.
    val state by vm.state.collectAsStateWithLifecycle()
    // Keyed on state.verified, so onClose runs once each time verified turns true, not on every
    // recomposition. If the screen is composed again while verified is still true, it runs again.
    LaunchedEffect(state.verified) { if (state.verified) onClose() }
    // Children of a Box draw in order, so the glow below sits behind the scrolling column.
    Box(Modifier.fillMaxSize().background(Sb.colors.background)) {
        // Decorative glow: a radial gradient from translucent accent to the background colour,
        // blurred by 90dp. It sits outside the column, so it stays fixed while the form scrolls.
        // Modifier.blur takes effect only on Android 12 and later and is ignored on older
        // versions.
        Box(
            Modifier
                .padding(top = 60.dp)
                .fillMaxWidth()
                .height(260.dp)
                .blur(90.dp)
                .background(Brush.radialGradient(listOf(accent.copy(alpha = 0.35f), Sb.colors.background))),
        )
        // statusBarsPadding and imePadding come before verticalScroll, so the scroll viewport
        // shrinks when the keyboard opens and the fields can scroll above it. The horizontal
        // padding comes after, so it applies to the scrolled content.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A fixed 56dp row keeps the logo at the same height in every mode.
            Box(Modifier.fillMaxWidth().height(56.dp)) {
                IconButton(onClick = { app.nav.back() }, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Sb.colors.text)
                }
            }
            GardelixLogo(34.sp)
            Spacer(Modifier.height(18.dp))
            // Each title is a plain lead-in followed by a tail drawn in the accent colour.
            val title = buildAnnotatedString {
                when (state.mode) {
                    LoginMode.LOGIN -> { append("С возвращением "); withStyle(SpanStyle(color = accent)) { append("в Gardelix") } }
                    LoginMode.REGISTER -> { append("Создавай песни "); withStyle(SpanStyle(color = accent)) { append("в один клик") } }
                    LoginMode.VERIFY -> { append("Подтвердите "); withStyle(SpanStyle(color = accent)) { append("почту") } }
                    LoginMode.RESET -> { append("Восстановление "); withStyle(SpanStyle(color = accent)) { append("пароля") } }
                }
            }
            Text(title, color = Sb.colors.text, style = MaterialTheme.typography.headlineLarge, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // This when is an expression, so it must cover every LoginMode. A new mode fails to
            // compile here and at the button label until it is handled.
            Text(
                when (state.mode) {
                    LoginMode.LOGIN -> "Войдите, чтобы создавать треки, ставить лайки и общаться"
                    LoginMode.REGISTER -> "Регистрация бесплатная — 1 токен в подарок"
                    // The VERIFY subtitle reads state.email, so the email has to be kept in state
                    // when the mode switches to VERIFY.
                    LoginMode.VERIFY -> "Мы отправили 6-значный код на ${state.email}"
                    LoginMode.RESET -> "Пришлём на почту ссылку для сброса пароля"
                },
                color = Sb.colors.textMuted,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
            // Each field's error comes from state.fieldErrors by a string key. The keys used are
            // "code", "email", "name", "password" and "confirm_password", and they must match what
            // the view model stores.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                when (state.mode) {
                    // take(6) cuts the code at six characters, so pasting "1234567" stores
                    // "123456". The Number keyboard is only a hint, and take does not remove
                    // letters that arrive by paste.
                    LoginMode.VERIFY -> Field("Код из письма", state.code, state.fieldErrors["code"], KeyboardType.Number) { vm.edit { s -> s.copy(code = it.take(6)) } }
                    LoginMode.RESET -> Field("Email", state.email, state.fieldErrors["email"], KeyboardType.Email) { vm.edit { s -> s.copy(email = it) } }
                    else -> {
                        // The else branch covers LOGIN and REGISTER, and only REGISTER adds the
                        // name field. The email and password fields are shared by both modes.
                        if (state.mode == LoginMode.REGISTER) Field("Имя", state.name, state.fieldErrors["name"]) { vm.edit { s -> s.copy(name = it) } }
                        Field("Email", state.email, state.fieldErrors["email"], KeyboardType.Email) { vm.edit { s -> s.copy(email = it) } }
                        Field("Пароль", state.password, state.fieldErrors["password"], KeyboardType.Password, secret = true) { vm.edit { s -> s.copy(password = it) } }
                        // The error key here is "confirm_password", although the state property is
                        // called confirm.
                        if (state.mode == LoginMode.REGISTER) Field("Повторите пароль", state.confirm, state.fieldErrors["confirm_password"], KeyboardType.Password, secret = true) { vm.edit { s -> s.copy(confirm = it) } }
                    }
                }
            }
            // error and message are independent, so both can show at once, with the error first.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp), textAlign = TextAlign.Center) }
            state.message?.let { Text(it, color = success, modifier = Modifier.padding(top = 12.dp), textAlign = TextAlign.Center) }
            Spacer(Modifier.height(22.dp))
            // The click always goes to vm.submit(), whatever the mode, so choosing the action per
            // mode happens in the view model. Whether busy also blocks clicks depends on
            // AccentButton.
            AccentButton(
                text = when (state.mode) {
                    LoginMode.LOGIN -> "Войти"
                    LoginMode.REGISTER -> "Создать аккаунт"
                    LoginMode.VERIFY -> "Подтвердить"
                    LoginMode.RESET -> "Отправить ссылку"
                },
                onClick = { vm.submit() },
                modifier = Modifier.fillMaxWidth(),
                busy = state.loading,
            )
            Spacer(Modifier.height(10.dp))
            // Secondary links per mode. LOGIN gets two links, REGISTER and RESET share a single
            // link back to LOGIN, and VERIFY gets resend and change-email actions.
            when (state.mode) {
                LoginMode.LOGIN -> {
                    TextButton(onClick = { vm.switchMode(LoginMode.RESET) }) { Text("Забыли пароль?", color = Sb.colors.textMuted) }
                    TextButton(onClick = { vm.switchMode(LoginMode.REGISTER) }) { Text("Создать аккаунт", color = accent) }
                }
                LoginMode.REGISTER, LoginMode.RESET -> {
                    TextButton(onClick = { vm.switchMode(LoginMode.LOGIN) }) { Text("У меня уже есть аккаунт", color = Sb.colors.textMuted) }
                }
                LoginMode.VERIFY -> {
                    TextButton(onClick = { vm.resend() }) { Text("Отправить код ещё раз", color = Sb.colors.textMuted) }
                    // The change-email link calls vm.logout() rather than switchMode.
                    TextButton(onClick = { vm.logout() }) { Text("Изменить email", color = Sb.colors.textFaint) }
                }
            }
            // Social login shows only in LOGIN and REGISTER. A true telegramWaiting flag is therefore
            // not visible in VERIFY or RESET.
            if (state.mode == LoginMode.LOGIN || state.mode == LoginMode.REGISTER) {
                // The whole view model is passed down, so the social buttons call it directly
                // instead of taking callbacks.
                SocialButtons(state.telegramWaiting, vm)
            }
            // The legal notice appears only in REGISTER, and its 24dp bottom padding ends the
            // scroll area in that mode.
            if (state.mode == LoginMode.REGISTER) {
                Text(
                    "Регистрируясь, вы принимаете пользовательское соглашение и политику конфиденциальности",
                    color = Sb.colors.textFaint,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
                )
            }
        }
    }
}

/**
 * Draws the "or sign in with" divider, three equal-width provider buttons and, while a Telegram
 * sign-in is pending, a waiting row with a cancel action.
 */
@Composable
private fun SocialButtons(telegramWaiting: Boolean, vm: LoginViewModel) {
    Column(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Both dividers have weight 1f, so they split the width left over after the centred
            // label.
            HorizontalDivider(Modifier.weight(1f), color = Sb.colors.border)
            Text("или войдите через", color = Sb.colors.textFaint, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 10.dp))
            HorizontalDivider(Modifier.weight(1f), color = Sb.colors.border)
        }
        Spacer(Modifier.height(12.dp))
        // Each button has weight 1f, so they share the width left after the two 10dp gaps. On a
        // 320dp row that is (320 − 20) / 3 = 100dp each.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Yandex and VK go through vm.browser with a provider key string, while Telegram has
            // its own vm.telegram() flow. The keys "yandex" and "vk" must match what browser
            // accepts.
            SocialButton("Яндекс", Color(0xFFFC3F1D), "Я", Modifier.weight(1f)) { vm.browser("yandex") }
            SocialButton("VK", Color(0xFF0077FF), "VK", Modifier.weight(1f)) { vm.browser("vk") }
            SocialButton("Telegram", Color(0xFF229ED9), "✈", Modifier.weight(1f)) { vm.telegram() }
        }
        // This row depends only on telegramWaiting, and Cancel hands clearing the flag to
        // vm.cancelTelegram().
        if (telegramWaiting) {
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = accent, strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                // weight(1f, fill = false) lets the text take at most the space left and wrap, so
                // it cannot push the Cancel button out of the row.
                Text("Подтвердите вход в Telegram — бот прислал кнопку", color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f, fill = false))
                TextButton(onClick = { vm.cancelTelegram() }) { Text("Отмена", color = Sb.colors.textFaint) }
            }
        }
    }
}

/**
 * The caller's modifier comes first, so the Row's weight sizes the outer card. clip comes before
 * background and clickable, so both the fill and the click ripple follow the rounded corners. The
 * padding comes last, inside the clickable area, so the whole card responds to taps.
 */
@Composable
private fun SocialButton(label: String, color: Color, mark: String, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Sb.colors.card)
            .border(1.dp, Sb.colors.border, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 32dp circle in the provider colour, with the mark text drawn in white and centred.
        Box(Modifier.size(32.dp).clip(CircleShape).background(color), contentAlignment = Alignment.Center) {
            Text(mark, color = Color.White, style = MaterialTheme.typography.labelLarge)
        }
        Spacer(Modifier.height(6.dp))
        Text(label, color = Sb.colors.text, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Field holds no text of its own: the value comes from the caller and each change goes back
 * through onChange. Only the show/hide flag is kept locally.
 */
@Composable
private fun Field(label: String, value: String, error: String?, keyboard: KeyboardType = KeyboardType.Text, secret: Boolean = false, onChange: (String) -> Unit) {
    // Starts false, so secret fields are masked at first. Because it is remembered, it resets when
    // the field leaves composition, for example after a mode switch removes it.
    var visible by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        trailingIcon = if (secret) { { IconButton(onClick = { visible = !visible }) { Icon(if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, null, tint = Sb.colors.textFaint) } } } else null,
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        visualTransformation = if (secret && !visible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Sb.colors.card,
            unfocusedContainerColor = Sb.colors.card,
            cursorColor = accent,
            focusedBorderColor = accent,
            unfocusedBorderColor = Sb.colors.border,
            focusedLabelColor = accent,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}
