/*
 * Presents a bottom sheet that lists the credit cards passed in its arguments and lets the user
 * save a selection or add a card. onViewCreated reads the list, which also creates the
 * PaymentViewModel, and then observes its state. A finished state without an error notifies
 * StationSelectionListener and dismisses the sheet, while an error shows a toast and keeps it
 * open. Adding a card opens AddCardBottomSheet with this sheet as its listener, and onCardAdded
 * likewise notifies and dismisses. The save button appears only in business mode.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.torretix.PaymentViewModel
import app.factory.PaymentViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.adapter.CreditCardAdapter
import com.lordedex.massiv.view.DebouncingButton
import com.toyotaconnected.share.R
import app.config.ApiErrorMessageHelper
import app.config.FragmentTransactions
import app.config.Toaster

class StationSelectionHost : BottomSheetDialogFragment(), AddCardBottomSheet.AddCardListener {

    /**
     * Set through setCardListUpdateListener. When it is null, completion only dismisses the sheet.
     */
    private var cardListUpdateListener: StationSelectionListener? = null
    private var creditCards: ArrayList<CreditCard> = arrayListOf()
    
    /**
     * Assigned only inside loadCreditCards, so the fragment must be built through newInstance and
     * attached to an activity before onViewCreated reads it. Otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paymentViewModel: PaymentViewModel
    private lateinit var adapter: CreditCardAdapter

    
    // Notified when the card list has been updated
    interface StationSelectionListener {
        /**
         * Called after a successful save or after a card is added, just before the sheet
         * dismisses.
         */
        fun selectInUseCard()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_payment_card_list, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before observeViewModel and the isBusinessMode checks, because it is what
        // initialises paymentViewModel.
        loadCreditCards()
        observeViewModel()
        // In business mode, show save button; in personal mode, hide it
        if (!paymentViewModel.isBusinessMode()) {
            requireView().findViewById<DebouncingButton>(R.id.button_save).visibility = View.GONE
        }else{
            requireView().findViewById<DebouncingButton>(R.id.button_save).visibility = View.VISIBLE
            requireView().findViewById<DebouncingButton>(R.id.button_save).setOnClickListener { view ->
                onSaveClicked(view)
            }
        }

        requireView().findViewById<DebouncingButton>(R.id.button_add_card).setOnClickListener { view ->
            onAddCardClicked(view)
        }
    }
    
    private fun observeViewModel() {
        paymentViewModel.state.observe(viewLifecycleOwner) { state ->
            handleState(state)
        }
    }
    
    private fun handleState(state: PaymentViewModel.ViewState) {
        when {
            state.isLoading -> {
                showLoading(R.string.loading_message)
            }
            else -> {
                hideLoading()
                
                state.error?.let { error ->
                    context?.let {
                        Toaster.show(it, ApiErrorMessageHelper.getErrorMessage(it, error.throwable, ApiErrorMessageHelper.Callback()))
                    }
                    // Returns before dismissing so the sheet stays open and the user can try
                    // again.
                    return
                }
                
                // Any state that is not loading and has no error counts as success.
                cardListUpdateListener?.selectInUseCard()
                dismiss()
            }
        }
    }

    private fun loadCreditCards() {
        arguments?.getParcelableArrayList<CreditCard>("creditCardList")?.let {
            initViewModel()
            // Business mode keeps every card, while personal mode keeps only cards with inUse set.
            // Example: three cards with one in use show three rows in business mode and one row in
            // personal mode.
            creditCards = if (paymentViewModel.isBusinessMode()) {
                it
            } else {
                ArrayList(it.filter { cards -> cards.inUse })
            }
            setupRecyclerView()
        }
    }

    private fun setupRecyclerView() {
        val businessMode = paymentViewModel.isBusinessMode()

        // The adapter gets the filtered list and the mode. It is kept in a field so onSaveClicked
        // can read its selection.
        adapter = CreditCardAdapter(creditCards, businessMode)

        // requireView works here because this runs from onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.recycler_view_payment_cards).apply {
            adapter = this@StationSelectionHost.adapter
            layoutManager = LinearLayoutManager(this@StationSelectionHost.context)
            setHasFixedSize(true)
        }
    }

    private fun initViewModel() {
        activity?.let {
            val factory = PaymentViewModelFactory(
                it.application,
                Lordedex.getInstance()
            )
            // Scoped to this fragment, so the same PaymentViewModel instance is returned across
            // configuration changes of this fragment.
            paymentViewModel = ViewModelProvider(this, factory).get(PaymentViewModel::class.java)
        }
    }
    
    private fun onSaveClicked(view: View) {
        // Save the cards selected in the adapter
        val selectedCards = listOfNotNull(adapter.selectedCard())
        paymentViewModel.saveSelectedCards(selectedCards)
    }

    private fun onAddCardClicked(view: View) {
        showCardPicker()
    }

     private fun removeCardPicker() {
        FragmentTransactions.removeByTag(parentFragmentManager, AddCardBottomSheet::class.java.simpleName)
    }

    // Sets the listener notified when the card list changes
    fun setCardListUpdateListener(listener: StationSelectionListener) {
        cardListUpdateListener = listener
    }

    private fun showCardPicker() {
        // Removes by the same tag that add uses below, clearing an earlier picker before the new
        // one is added.
        removeCardPicker()
        val bottomSheet = AddCardBottomSheet.newInstance()
        bottomSheet.setAddCardListener(this)
        FragmentTransactions.add(
            parentFragmentManager,
            bottomSheet,
            AddCardBottomSheet::class.java.simpleName,
            false
        )
    }

    override fun onCardAdded() {
        // Invoke listener to notify that cards were updated
        cardListUpdateListener?.selectInUseCard()
        dismiss()
    }
    
    private fun hideLoading() {
        val activity = activity
        // Progress is shown only when the host is a BaseActivity; any other host gets no
        // indicator.
        if (activity is BaseActivity) {
            activity.hideProgress()
        }
    }

    private fun showLoading(messageId: Int) {
        val activity = activity
        if (activity is BaseActivity) {
            activity.showProgress(messageId)
        }
    }
    
    companion object {
        fun newInstance(creditCardList: ArrayList<CreditCard>): StationSelectionHost {
            val fragment = StationSelectionHost()
            val args = Bundle()
            // This key must match the one loadCreditCards reads. Otherwise no list, view model or
            // adapter is set up.
            args.putParcelableArrayList("creditCardList", creditCardList)
            fragment.arguments = args
            return fragment
        }
    }
}
