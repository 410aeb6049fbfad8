package com.lordedex.massiv.application

import android.app.Application

/** The app's Application: set up before any screen starts. */
class MassivApplication : Application()
