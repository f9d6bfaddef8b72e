package com.gardelix.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class GardelixApp : Hilt_GardelixApp()
