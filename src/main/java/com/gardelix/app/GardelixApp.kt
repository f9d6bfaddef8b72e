/*
 * Application class that switches on Hilt dependency injection for the app.
 */
package com.gardelix.app

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class GardelixApp : Hilt_GardelixApp()
