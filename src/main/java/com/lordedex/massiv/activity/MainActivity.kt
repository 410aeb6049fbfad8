package com.lordedex.massiv.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.binding.ActivityMainBinding
import com.toyotaconnected.share.R

/** The launcher activity: the main screen with its drawer, toolbar, status banners and content frame. */
class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
}
