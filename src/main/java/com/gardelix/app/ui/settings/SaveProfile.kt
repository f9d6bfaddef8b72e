package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState
import com.gardelix.app.data.api.ProfileSettingsIn
import com.gardelix.app.ui.AppDeps

// A null result from save() means success, so the "saved" message is shown instead.
internal class SaveProfile(private val vm: SettingsViewModel, private val name: MutableState<String>, private val slug: MutableState<String>, private val bio: MutableState<String>, private val website: MutableState<String>, private val app: AppDeps) { suspend operator fun invoke() { toast(app, vm.save(ProfileSettingsIn(displayName = nameValue(name), slug = slugValue(slug).trim().lowercase(), bio = bioValue(bio), website = websiteValue(website).trim())) ?: "Сохранено") } }
