/*
 * Shows the refer-a-friend screen, built from a ReferralsConfiguration loaded by the view model.
 * onViewCreated observes referralResult and then starts loading; a result with a configuration
 * fills the invite text, credit message and terms link, otherwise its error goes to onFailure.
 * Whether the invite button is shown and wired depends on the logged-in customer's paid drive
 * count compared with the configured threshold. Tapping the button shares an invite through
 * ShareInviteHelper, and tapping the terms opens a WebviewFragment.
 */
package com.lordedex.massiv.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.ReferAFriendBinding
import app.config.FragmentTransactions
import viewmodel.ReferAFriendViewModel
import viewmodel.ReferralResult
import factory.ReferAFriendViewModelFactory
import share.ShareInviteHelper
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import io.branch.indexing.BranchUniversalObject

class ReferAFriendFragment : BaseFragment() {

    companion object {
        val TAG: String = ReferAFriendFragment::class.java.simpleName
    }

    private lateinit var referFriendViewModel: ReferAFriendViewModel
    private lateinit var binding: ReferAFriendBinding

    /**
     * The view model is only created when an activity is attached; otherwise the lateinit field
     * stays unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            val factory = ReferAFriendViewModelFactory(it.application, Lordedex.getInstance())
            referFriendViewModel = ViewModelProvider(this, factory)[ReferAFriendViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReferAFriendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        setTitle(getString(R.string.refer_a_friend_menu_title))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is registered before loadReferrals so the result of that load is handled
        // here.
        referFriendViewModel.referralResult.observe(viewLifecycleOwner) { result: ReferralResult ->
            handleReferralResult(result)
        }

        referFriendViewModel.loadReferrals()
    }

    /**
     * Fills the three text areas from the same configuration; the calls are independent of each
     * other.
     */
    private fun bindConfiguration(configuration: ReferralsConfiguration) {
        bindInviteText(configuration)
        bindCreditMessage(configuration)
        bindTermsText(configuration)
    }

    private fun bindCreditMessage(configuration: ReferralsConfiguration) {
        val creditMessage = String.format(
            getString(R.string.refer_a_friend_referral_credit_message),
            formatCredit(configuration.referrerCredit)
        )
        binding.creditInfoText.text = creditMessage
    }

    /**
     * Both texts pass the referee credit as the first format argument and the referrer credit as
     * the second. Only the eligible branch makes the button visible and sets its click action,
     * which shares with the amounts already formatted.
     */
    private fun bindInviteText(configuration: ReferralsConfiguration) {
        val referrerCreditAmount = formatCredit(configuration.referrerCredit)
        val refereeCreditAmount = formatCredit(configuration.refereeCredit)

        if (isEligible(configuration.numberOfDrivesForEligibility)) {
            val text = context?.getString(
                R.string.refer_a_friend_invite_a_friend_eligible_text,
                refereeCreditAmount,
                referrerCreditAmount
            ) ?: ""

            binding.instructionText.text = text
            binding.sendReferralButton.visibility = View.VISIBLE
            binding.sendReferralButton.setOnClickListener { shareInvite(referrerCreditAmount, refereeCreditAmount, it) }
        } else {
            val text = context?.getString(
                R.string.refer_a_friend_invite_a_friend_ineligible_text,
                refereeCreditAmount,
                referrerCreditAmount
            ) ?: ""

            binding.instructionText.text = text
        }
    }

    /**
     * Nothing is shared when the view model refuses or when no customer is logged in; the customer
     * is read again at tap time rather than at bind time.
     */
    private fun shareInvite(creditOfReferrerAmount: String, creditOfRefereeAmount: String, view: View) {
        if (referFriendViewModel.canShare()) {
            val customer = Lordedex.getInstance().getLoggedInCustomer() ?: return
            ShareInviteHelper.share(
                activity = activity as Activity,
                branchUniversalObject = BranchUniversalObject(),
                referrerCreditAmount = creditOfReferrerAmount,
                refereeCreditAmount = creditOfRefereeAmount,
                displayName = getString(R.string.DISPLAY_NAME),
                loggedInCustomer = customer
            )
        }
    }

    /**
     * A missing customer counts as zero paid drives, so a threshold of 0 is always met. Example: 2
     * paid drives against a threshold of 3 is ineligible, and 3 against 3 is eligible.
     */
    private fun isEligible(numberOfDrives: Int): Boolean =
        (Lordedex.getInstance().getLoggedInCustomer()?.numberOfPaidDrives ?: 0) >= numberOfDrives


    /**
     * The span covers the whole terms string, so any tap on it opens the configured terms URL.
     */
    private fun bindTermsText(configuration: ReferralsConfiguration) {
        val text = getString(R.string.refer_a_friend_terms_and_conditions)
        val clickableSpan: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(v: View) {
                    showWebPage(configuration.termUrl, getString(R.string.refer_a_friend_terms_and_conditions))
                }
            }

        val spannable: Spannable = Spannable.Factory.getInstance().newSpannable(text)
        spannable.setSpan(clickableSpan, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(spannable, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.termsText.text = spannable
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span would
        // not react.
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * A result with a configuration is bound. Otherwise its error is passed to onFailure.
     */
    private fun handleReferralResult(result: ReferralResult) {
        result.configuration?.apply {
            bindConfiguration(this)
        } ?: run { result.error?.let { onFailure(it) } }
    }

    /**
     * Null becomes "" and every ".00" is removed, so "5.00" becomes "5" while "5.50" stays
     * unchanged.
     */
    private fun formatCredit(credit: String?): String = credit.orEmpty().replace(".00", "")

    /**
     * The URL is passed to the web view as given, with no encoding or PDF handling.
     */
    private fun showWebPage(url: String?, title: String?) {
        val fragment = WebviewFragment().apply {
            setUrl(url)
            setPendingTitle(title)
        }

        FragmentTransactions.replace(
            fragmentManager, R.id.content_frame,
            fragment, WebviewFragment.TAG, true
        )
    }
}
