/*
 * Shows a named policy document from a URL in a web view on its own screen, titled with that name,
 * with an up arrow that closes it. Callers open it through start(), which packs the name and URL
 * as intent extras that onCreate reads back.
 */
package com.lordedex.massiv.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.binding.ActivityMembershipAgreementBinding

/** A membership agreement (or another policy document) of the sign-up, read on its own screen under its name. */
class RegistrationMembershipAgreementActivity : BaseActivity() {

    lateinit var binding: ActivityMembershipAgreementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMembershipAgreementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // start() accepts a null name, so the title set here can be null.
        title = intent.getStringExtra(EXTRA_NAME)
        binding.membershipWebView.loadUrl(intent.getStringExtra(EXTRA_URL), this)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this screen, so the customer returns to whichever screen started it, and
        // returning true marks the event handled.
        finish()
        return true
    }

    companion object {
        /**
         * The keys are private, so start() is the only way to fill these extras.
         */
        private const val EXTRA_NAME = "com.toyotaconnected.share.AgreementName"
        private const val EXTRA_URL = "com.toyotaconnected.share.AgreementUrl"

        @JvmStatic
        fun start(context: Context, name: String?, url: String) {
            context.startActivity(
                Intent(context, RegistrationMembershipAgreementActivity::class.java).putExtra(EXTRA_NAME, name).putExtra(EXTRA_URL, url)
            )
        }
    }
}
