package com.gardelix.app.ui.login

/** Шаг формы: вход, регистрация, код из письма, сброс пароля. */
enum class LoginMode { LOGIN, REGISTER, VERIFY, RESET }

/**
 * Состояние формы входа. Ключи [fieldErrors] — имена полей сервера (`confirm_password`).
 * [verified] — вход завершён, экран закрывается; [telegramWaiting] — ждём подтверждения в боте.
 */
data class LoginState(
    val mode: LoginMode = LoginMode.LOGIN,
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val confirm: String = "",
    val code: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
    val verified: Boolean = false,
    val telegramWaiting: Boolean = false,
)
