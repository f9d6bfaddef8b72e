/*
 * Shared function object that ignores its argument and always returns null.
 */
package com.gardelix.app.ui.create

object TasksScreenItemDefaultKey : (Any?) -> Any? by ({ _: Any? -> null })
