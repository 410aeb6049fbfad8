/*
 * A bottom sheet where the user types a place name, sees autocomplete predictions and picks one or
 * their current location; the result goes back to the host through OnPlaceSelectedListener. Typed
 * text is debounced, deduplicated and stripped of empty queries, then each query becomes a view
 * model search whose states SearchStateCollector renders. A separate LiveData stream carries
 * selection, error, message and loading states. onAttach must resolve the listener, and
 * onViewCreated must build the view model before anything observes it. The search job stops in
 * onPause and restarts in onResume.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.massiv.activity.ActivityHost
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.adapter.LocationPredictionAdapter

import app.config.KeyboardHelper
import app.config.Logger
import app.config.PermissionHelper
import app.config.SearchScreen
import app.config.Toaster
import app.torretix.LocationSearchViewModel
import app.torretix.LocationSearchViewModel.SearchViewState
import app.factory.SearchViewModelFactory

import com.toyotaconnected.share.R

import app.ui.ViewIds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest

import app.extensions.textChangeSource

import app.model.PlaceDetail

class LocationSearchBottomSheet : BottomSheetDialogFragment(),
    SearchScreen, ActivityHost {

    /**
     * Created on the first render and then reused through updatePredictions, so the RecyclerView
     * keeps one adapter instance.
     */
    private var predictionAdapter: LocationPredictionAdapter? = null
    /**
     * Holds the coroutine that collects typed queries; onPause cancels it and onResume checks it
     * to decide whether to launch a new one.
     */
    private var searchStateJob: Job? = null
    /**
     * Assigned only in initViewModel, and only when activity is non-null; observeViewModel,
     * observeSearchQuery and the click handlers all read it afterwards.
     */
    private lateinit var locationSearchViewModel: LocationSearchViewModel
    /**
     * Resolved in onAttach from the activity or the parent fragment before any view code runs.
     */
    private lateinit var onPlaceSelectedListener: OnPlaceSelectedListener
    /**
     * A tap does not report the place directly: the view model resolves the prediction and the
     * outcome returns as PlaceSelectedState through viewState.
     */
    private val placeClickHandler: (AutocompletePrediction) -> Unit = { prediction -> locationSearchViewModel.selectPrediction(prediction) }

    private fun initViewModel() {
        activity?.let {
            // Places is process-wide, so it is initialized once and later sheets only create a
            // client.
            if(!Places.isInitialized()) {
                Places.initialize(it.applicationContext, getString(R.string.google_api_key))
            }
            val placesClient = Places.createClient(it)
            val modelFactory = SearchViewModelFactory(it.application, placesClient)
            // Scoped to this fragment, so the factory supplies the application and places client
            // only when no instance exists yet.
            locationSearchViewModel = ViewModelProvider(this, modelFactory).get(LocationSearchViewModel::class.java)
        }
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner so the observer stops when the sheet's view is destroyed.
        locationSearchViewModel.viewState.observe(viewLifecycleOwner) {
            handleViewState(it)
        }
    }

    /**
     * Only four state types are handled here; any other type, or null, falls through every branch
     * and changes nothing.
     */
    private fun handleViewState(searchViewState: SearchViewState?) {
        if (searchViewState is SearchViewState.PlaceSelectedState) {
            onPlaceSelectedListener.onPlaceSelected(searchViewState.placeDetail)
            dismiss()
        } else if (searchViewState is SearchViewState.ErrorState) {
            Toaster.show(requireContext(), R.string.something_went_wrong)
        } else if (searchViewState is SearchViewState.MessageState) {
            showError(searchViewState.messageRes)
        } else if (searchViewState is SearchViewState.LoadingState) {
            hideProgress()
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onCurrentLocationClicked(view: View) {
        // The current position comes from the view model's currentLatLng, labelled with the
        // localized current-location string instead of a place name.
        onPlaceSelectedListener.onPlaceSelected(PlaceDetail(locationSearchViewModel.currentLatLng, getString(R.string.sr_current_location)))
        dismiss()
    }

    /**
     * For an empty list, isEmptyOrNull tells a cleared query (true: list and no-results text both
     * hidden) from a search that found nothing (false: no-results text shown).
     */
    private fun renderPredictions(predictions: List<AutocompletePrediction>, isEmptyOrNull: Boolean) {

        if(predictionAdapter == null) {

            predictionAdapter = LocationPredictionAdapter(
                predictions,
                placeClickHandler
            )

            requireView().findViewById<RecyclerView>(ViewIds.rvPredictions).apply{
                adapter = predictionAdapter
            }
        } else {
            predictionAdapter?.updatePredictions(predictions)
        }
        if (predictions.isEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.rvPredictions).visibility = GONE
            requireView().findViewById<TextView>(ViewIds.tvNoResults).visibility = if(isEmptyOrNull) GONE else VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(ViewIds.rvPredictions).visibility = VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvNoResults).visibility = GONE
        }
    }

    private fun observeSearchQuery() {
        searchStateJob =  viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // debounce(300) lets a query through only after 300 ms without typing;
            // distinctUntilChanged then drops repeats, so typing "ab", pausing, then adding and
            // deleting "c" within 300 ms does not search "ab" again.
            FilteredPredictionFlow(textChangeSource(requireView().findViewById<AppCompatEditText>(ViewIds.etLocation)).debounce(300).distinctUntilChanged(), this@LocationSearchBottomSheet)
                .flatMapLatest {
                    // flatMapLatest cancels the previous query's search when a newer query
                    // arrives, so results for stale text are never rendered.
                    locationSearchViewModel.searchPredictions(it, this)
                }
                .collect(SearchStateCollector(this@LocationSearchBottomSheet))
        }
    }

    private fun setupScrollListener() {

        val scrollView = requireView().findViewById<NestedScrollView>(ViewIds.scrollView)
        // Applies the header state for the current scroll position once, since the listener fires
        // only on later changes.
        updateToolbarVisibility(scrollView.scrollY)
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY)
        })
    }

    private fun onScrollChanged(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        updateToolbarVisibility(scrollY)
    }

    // At the top of the list the top header is shown, once scrolled the scrolled header replaces it.
    private fun updateToolbarVisibility(scrollY: Int) {
        // Only an exact offset of 0 counts as the top; scrolling even 1 pixel swaps in the
        // scrolled header.
        if(scrollY == 0) {
            requireView().findViewById<View>(ViewIds.scrolledHeader).visibility = GONE
            requireView().findViewById<View>(ViewIds.topHeader).visibility = VISIBLE
        } else {
            requireView().findViewById<View>(ViewIds.scrolledHeader).visibility = VISIBLE
            requireView().findViewById<View>(ViewIds.topHeader).visibility = GONE
        }
    }

    override fun onSearchFocusChanged(hasFocus: Boolean) {
        // Losing focus closes the sheet only while the prediction list is hidden, for example for
        // an empty query or when nothing matched.
        if (!hasFocus && requireView().findViewById<RecyclerView>(ViewIds.rvPredictions).visibility == GONE) {
            dismiss()
        }
    }

    override fun hideProgress() {
        (activity as? BaseActivity)?.hideProgress()
    }

    override fun isScreenResumed(): Boolean {
        return isResumed
    }
    companion object {
        fun newInstance(): LocationSearchBottomSheet {
            return LocationSearchBottomSheet()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked before the parent fragment, so an activity that implements the
        // listener takes precedence; if neither implements it, attaching fails with
        // ClassCastException.
        onPlaceSelectedListener = when {
            context is OnPlaceSelectedListener -> {
                context
            }
            parentFragment is OnPlaceSelectedListener -> {
                parentFragment as  OnPlaceSelectedListener
            }
            else -> {
                throw ClassCastException("Caller must implement LocationSearchBottomSheet.OnPlaceSelectedListener")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DamageBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.location_search_bottom_sheet, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // view may already be null at dismissal, so the field lookup uses a safe call.
        KeyboardHelper.hideKeyboard(activity, view?.findViewById<View>(ViewIds.etLocation))
    }

    override fun onPause() {
        super.onPause()
        // The search job is cancelled on pause and launched again on resume, so no queries
        // run while the sheet is not resumed.
        searchStateJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        KeyboardHelper.showKeyboard(requireContext(), view?.findViewById(ViewIds.etLocation))
        // The job launched in onViewCreated is still active on the first resume, so a second
        // collector starts only after onPause has cancelled the first.
        if (searchStateJob?.isActive != true) {
            observeSearchQuery()
        }
        // The current-location row is shown only when location permission is granted; the
        // enable-location prompts are then hidden.
        if(PermissionHelper.hasLocationPermission(context)) {
            requireView().findViewById<View>(ViewIds.currentLocationLayout).visibility = VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvEnableLocationTitle).visibility = GONE
            requireView().findViewById<TextView>(ViewIds.tvEnableLocationSubtitle).visibility = GONE
            requireView().findViewById<TextView>(ViewIds.tvCurrentLocation).visibility = VISIBLE
            requireView().findViewById<ImageView>(ViewIds.ivCurrentLocation).setImageResource(R.drawable.ico_current_location_small)
        } else {
            requireView().findViewById<View>(ViewIds.currentLocationLayout).visibility = GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout manager is set here because renderPredictions only attaches the adapter.
        requireView().findViewById<RecyclerView>(ViewIds.rvPredictions).layoutManager = LinearLayoutManager(requireContext())
        
        requireView().findViewById<LinearLayout>(ViewIds.llClose).setOnClickListener {
            onCloseClicked(it)
        }

        requireView().findViewById<View>(ViewIds.currentLocationLayout).setOnClickListener {
            onCurrentLocationClicked(it)
        }

        // initViewModel must run before the two observe calls, which read the lateinit view model.
        initViewModel()
        observeViewModel()
        observeSearchQuery()
        setupScrollListener()
        KeyboardHelper.registerKeyboardListener(view, this)
    }

    override fun showError(messageRes: Int) {
        (activity as? BaseActivity)?.showMessage(messageRes, false)
    }

    interface OnPlaceSelectedListener {
        fun onPlaceSelected(placeDetail: PlaceDetail)
    }

    /**
     * A cold Flow: each collection collects the source again, routing every string through
     * EmptyQueryFilterCollector.
     */
    private class FilteredPredictionFlow(private val source: Flow<String>, private  val host: LocationSearchBottomSheet): Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            source.collect(EmptyQueryFilterCollector(collector, host))
        }
    }

    // Empty queries are not searched; they clear the prediction list instead.
    private class EmptyQueryFilterCollector(private val downstream: FlowCollector<String>,  private val host: LocationSearchBottomSheet): FlowCollector<String> {
        /**
         * Empty text clears the list as a cleared query and never reaches the search, so no
         * request is made for blank input.
         */
        override suspend fun emit(value: String) {
            if (value.isEmpty()) {
                host.renderPredictions(emptyList(), true)
            } else {
                downstream.emit(value)
            }
        }

    }

    /**
     * Handles only prediction results and errors from the search flow; any other state emitted
     * here is ignored.
     */
    private class SearchStateCollector(private val host: LocationSearchBottomSheet) : FlowCollector<SearchViewState> {
        override suspend fun emit(value: SearchViewState) {
            when (value) {
                is SearchViewState.PredictionsState -> {
                    Logger.d("LocationSearchBottomSheet", "${value.predictions.size}")
                    host.renderPredictions(value.predictions, false)
                }
                is SearchViewState.ErrorState -> {
                    Logger.d("LocationSearchBottomSheet", "${value.error.message}")
                    // A failed search empties the list with isEmptyOrNull false, so the no-results
                    // text appears.
                    host.renderPredictions(emptyList(), false)
                }
                else -> {}
            }
        }
    }
}
