/*
 * Shows a parking facility's details in a full-height bottom-sheet dialog and collects thumbs-up
 * or thumbs-down feedback on it. The Facility arrives parcelled in the fragment arguments and is
 * read in onCreate. Its fields are then bound to the view binding in two places: the amenity grid
 * in onCreateView, and the text, cards, images, instructions and QR button in onViewCreated. The
 * sheet's size, padding and expansion are set only when the dialog is shown, through the show
 * listener that calls configureBottomSheet. The thumbs choice is held in feedbackPositive until
 * submitFeedback sends it with the typed text, and its callbacks swap the card to a thank-you or
 * an error state. Most user actions record an analytics event before they act.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.FacilityLocationDisplay
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.adapter.FacilityAmenityAdapter
import com.lordedex.massiv.adapter.FacilityImageAdapter
import com.toyotaconnected.share.R

import app.config.Analytics2
import app.config.GeoUtils

import app.binding.BottomSheetCardBinding
import app.binding.ParkingDetailsFragmentBinding

import com.squareup.picasso.Picasso

/**
 * Must be created through newInstance so that the arguments hold the facility. Otherwise onCreate
 * casts a null to Facility and throws.
 */
class FacilityInfoSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView. Every listener and binder below reads it, so none of them may run
     * before the view is inflated.
     */
    private lateinit var binding: ParkingDetailsFragmentBinding
    /**
     * Set in onCreate, which runs before onCreateView and onViewCreated, so both of those can read
     * it without a check.
     */
    private lateinit var facility: Facility
    /**
     * Set to true only by the thumbs-up listener and reset to false by the thumbs-down listener.
     * submitFeedback sends its value at the moment of submission.
     */
    private var feedbackPositive = false

    private val qrCodeClickListener = View.OnClickListener {
        openQrCodeSheet()
    }

    private val callClickListener = View.OnClickListener {
        Analytics2.trackEvent(getString(R.string.facilities_info_call_clicked), "button")
    }

    /**
     * selectionIcon1 is the "good" icon and selectionIcon the "bad" one, as the drawables show.
     * adjustLayoutForScroll is called before the visibility changes so that the delayed transition
     * or the one-shot layout listener picks up the changes that follow it.
     */
    private val thumbsUpClickListener = View.OnClickListener {
        feedbackPositive = true
        Analytics2.trackEvent(getString(R.string.facilities_info_thumbs_up_clicked), "button")
        adjustLayoutForScroll()
        binding.parkingFeedbackCard.submitFeedbackButton.visibility = View.VISIBLE
        binding.parkingFeedbackCard.selectionIcon.setImageResource(R.drawable.ico_feedback_bad_unselected)
        binding.parkingFeedbackCard.selectionIcon1.setImageResource(R.drawable.ico_feedback_good_selected)
        binding.parkingFeedbackCard.editTextFeedback.visibility = View.VISIBLE
        binding.parkingFeedbackCard.editTextFeedback.hint =
            getString(R.string.parking_info_feedback_positive)
    }

    /**
     * Mirror of the thumbs-up listener. It swaps which icon shows as selected, and a negative hint
     * replaces the positive one in the same text box.
     */
    private val thumbsDownClickListener = View.OnClickListener {
        feedbackPositive = false
        Analytics2.trackEvent(getString(R.string.facilities_info_thumbs_down_clicked), "button")
        adjustLayoutForScroll()
        binding.parkingFeedbackCard.submitFeedbackButton.visibility = View.VISIBLE
        binding.parkingFeedbackCard.selectionIcon1.setImageResource(R.drawable.ico_feedback_good_unselected)
        binding.parkingFeedbackCard.selectionIcon.setImageResource(R.drawable.ico_feedback_bad_selected)
        binding.parkingFeedbackCard.editTextFeedback.visibility = View.VISIBLE
        binding.parkingFeedbackCard.editTextFeedback.hint =
            getString(R.string.parking_info_feedback_negative)
    }

    private val submitClickListener = View.OnClickListener { view -> submitFeedback(view) }

    /**
     * Runs from the dialog's show listener because the sheet's internal views exist only once the
     * dialog is shown. The cast holds because a BottomSheetDialogFragment builds a
     * BottomSheetDialog. Giving touch_outside its own click handler makes an outside tap log an
     * event before it dismisses.
     */
    private fun configureBottomSheet(di: DialogInterface) {
        val dialog: BottomSheetDialog = di as BottomSheetDialog
        dialog.window?.decorView?.findViewById<View>(com.google.android.material.R.id.touch_outside)?.setOnClickListener {
            onTapOutsideClicked()
        }
        // The sheet container is made full height and transparent, so only the inflated content
        // draws a background.
        val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<View>(bottomSheet)
        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)

        // Top padding of 13% of the screen height
        val peekHeight = (0.13 * resources.displayMetrics.heightPixels).toInt()

        // On a screen 2000 px tall, peekHeight is 260 px, and this leaves a transparent band of
        // that height above the content.
        binding.container.setPadding(0, peekHeight, 0, 0)
        showContentViews()

        // A one-shot listener. After the first layout, the root's measured height becomes the peek
        // height and the sheet expands. It removes itself so that later layouts, such as the
        // feedback card growing, do not set the peek height again or re-expand the sheet.
        binding.root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                i: Int,
                i1: Int,
                i2: Int,
                i3: Int,
                i4: Int,
                i5: Int,
                i6: Int,
                i7: Int
            ) {
                behavior.setPeekHeight(v.measuredHeight)
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
                v.removeOnLayoutChangeListener(this)
            }
        })
        // When the sheet is swiped fully down to STATE_HIDDEN, the swipe is logged and the
        // fragment is dismissed, so the dialog is not left on screen with a hidden sheet. Slide
        // offsets are ignored.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Analytics2.trackEvent(getString(R.string.facilities_info_swipe_to_close), "swipe")
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    // Scroll to the feedback section, or re-lay out the feedback card if the view isn't scrolled
    private fun adjustLayoutForScroll() {
        // canScrollVertically(-1) is true only when the scroll view has moved away from its top.
        // In that case it jumps to the bottom after the next layout. Otherwise the card's upcoming
        // changes are animated in place.
        if (binding.parkingScroll.canScrollVertically(-1)) {
            this.scrollToFeedbackSection()
        } else {
            TransitionManager.beginDelayedTransition(binding.parkingFeedbackCard.parkingFeedbackCard)
        }
    }

    // Hide keyboard if it was being displayed
    private fun hideKeyboard() {
        // The cast to a non-null InputMethodManager throws if the fragment has no context, so this
        // must only be called while the fragment is attached.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun launchExternalNavigation(lng: LatLng) {
        val activity = activity
        // Does nothing when the host activity is not a BaseActivity.
        if (activity is BaseActivity) {
            activity.launchNavigation(lng)
        }
    }

    private fun showInAppDirections(lng: LatLng) {
        val activity = activity
        // Does nothing when the host activity is not a BaseActivity.
        if (activity is BaseActivity) {
            activity.showDirections(lng)
        }
    }

    private fun scrollToFeedbackSection() {
        // Waits for the next global layout so that the full scroll measures content whose
        // visibility has just changed. The listener removes itself, so each call scrolls once.
        binding.parkingScroll.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 130 is View.FOCUS_DOWN
                binding.parkingScroll.fullScroll(130)
                binding.parkingScroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.facility = arguments?.getParcelable<Facility>("FACILITY") as Facility
        // setStyle must run before the dialog is created, and onCreate comes before that point.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ParkingDetailsBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ParkingDetailsFragmentBinding.inflate(inflater, container, false)
        // Bind amenities, if they exist
        if (facility.amenities.isNotEmpty()) {
            // The column count is the smaller of three and the number of amenities. With 5
            // amenities the grid has 3 columns and 2 rows. With 2 amenities it has 2 columns. An
            // empty list leaves the grid as the layout defines it.
            var amenities = 3
            if (facility.amenities.size < 3)
                amenities = facility.amenities.size
            with(binding.parkingGarageInfoCard.amenityRecyclerView) {
                layoutManager = GridLayoutManager(this@FacilityInfoSheet.context, amenities)
                // The item click callback is empty, so tapping an amenity does nothing.
                adapter = FacilityAmenityAdapter(facility.amenities) { }
                visibility = View.VISIBLE
            }
        }
        // configure the bottom sheet
        (dialog as BottomSheetDialog).setOnShowListener { di ->
            configureBottomSheet(di)
        }
        // The superclass result is discarded. The inflated binding root is the view that is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        val activity = activity

        if (activity != null) {
            // Every time the fragment is destroyed, the host window's soft-input mode is set to
            // adjust-pan, whatever mode it had before.
            activity.window
                ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The clicked view is not used. Directions always go to the facility's stored coordinates.
        val locationListener = View.OnClickListener { v ->
            onDirectionsClicked()
        }

        // Bind the title
        binding.tvLotTitle.text = facility.title
        // Bind the description
        binding.tvLotSubName.text = facility.description

        // Map the static labels
        binding.tvParkingQrCode.text = getString(R.string.parking_info_qr_code)
        binding.tvParkingDirections.text = getString(R.string.parking_info_directions)
        binding.parkingFeedbackCard.submitFeedbackButton.text =
            getString(R.string.parking_info_feedback_submit_button)
        binding.parkingFeedbackCard.parkingFeedbackSubmittedFailure.text =
            getString(R.string.parking_info_feedback_submit_error_header)
        binding.parkingFeedbackCard.parkingFeedbackSubmittedFailureSubtitle.text =
            getString(R.string.parking_info_feedback_submit_error_text)
        binding.parkingFeedbackCard.parkingFeedbackSubmittedThankYou.text =
            getString(R.string.parking_info_feedback_submitted_header)
        binding.parkingFeedbackCard.parkingFeedbackSubmittedSubtitle.text =
            getString(R.string.parking_info_feedback_submitted_text)

        val accessCode = facility.accessCode
        // The card appears for any non-null code, even an empty one. Its title comes from
        // locationDisplay.afterHoursCode.
        if (null != accessCode) {
            binding.parkingAfterHoursAccessCard.root.visibility = View.VISIBLE
            binding.parkingAfterHoursAccessCard.afterHoursTitleText.text =
                facility.locationDisplay.afterHoursCode.title
            binding.parkingAfterHoursAccessCard.accessCodeText.text = accessCode
        }

        // Hook up click listeners
        binding.ivParkingQrCode.setOnClickListener(qrCodeClickListener)
        binding.ivParkingDirections.setOnClickListener(locationListener)
        binding.parkingGarageInfoCard.phoneNumberText.setOnClickListener(callClickListener)

        bindImagesAndLocation()
        val entryInstructions = facility.locationDisplay.entryInstructions
        bindInstructionRow(entryInstructions, binding.entryInstructions)
        val exitInstructions = facility.locationDisplay.exitInstructions
        bindInstructionRow(exitInstructions, binding.exitInstructions)

        // Show the QR code button only for a reserved or booked rental that requires the access API
        val rental = Lordedex.getInstance().getRental()
        if (null != rental && (rental.isReserved || rental.isBooked)) {
            // The non-null assertion throws if the setting is null. That can only happen here,
            // once a reserved or booked rental exists.
            val isAccessApiRequired = Lordedex.getInstance().settings.isAccessApiRequired!!
            if (isAccessApiRequired) {
                binding.tvParkingQrCode.visibility = View.VISIBLE
                binding.ivParkingQrCode.visibility = View.VISIBLE
            }
        }

        // selectionIcon1 receives the thumbs-up listener and selectionIcon the thumbs-down
        // listener, matching the icons each listener marks as selected.
        binding.parkingFeedbackCard.selectionIcon1.setOnClickListener(thumbsUpClickListener)
        binding.parkingFeedbackCard.selectionIcon.setOnClickListener(thumbsDownClickListener)
        binding.parkingFeedbackCard.submitFeedbackButton.setOnClickListener(submitClickListener)

        bindImagesAndLocation()

        // Analytics hook up
        binding.parkingScroll.viewTreeObserver.addOnScrollChangedListener {
            onSheetScrolled()
        }

        // Map the content to the view
        bindFacilityDetails(view)

        // Returns false so that the EditText still handles the touch itself, giving focus and
        // placing the cursor, after the scroll is queued.
        binding.parkingFeedbackCard.editTextFeedback.setOnTouchListener { view, event ->
            onTouchReleased(view, event)
        }
    }

    private fun setOptionalText(s: String, view: TextView) {
        // An empty string hides the row entirely rather than showing a blank line. For example, an
        // empty lot number removes lotNumberText from the layout.
        if (s.isNotEmpty()) {
            view.text = s
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    private fun bindFacilityDetails(view: View) {
        // Bind the location display logo
        if (facility.locationDisplay.logo != null && facility.locationDisplay.logo!!.logoImageUrl.isNotEmpty()) {
            Picasso.with(context)
                .load(facility.locationDisplay.logo!!.logoImageUrl)
                .into(binding.parkingGarageInfoCard.operatorLogoImage)
            binding.parkingGarageInfoCard.operatorLogoImage.visibility = View.VISIBLE
        }

        // Display the operator info section optionally
        if (facility.locationDisplay.operatorInfo != null) {
            // When operatorInfo is present, each of these five fields is asserted non-null, so a
            // missing one throws. An empty text only hides its row.
            setOptionalText(
                facility.locationDisplay.operatorInfo!!.lotOperator!!.text,
                binding.parkingGarageInfoCard.lotOperatorText
            )
            setOptionalText(
                facility.locationDisplay.operatorInfo!!.lotNumber!!.text,
                binding.parkingGarageInfoCard.lotNumberText
            )
            setOptionalText(
                facility.locationDisplay.operatorInfo!!.lotType!!.text,
                binding.parkingGarageInfoCard.lotTypeText
            )
            setOptionalText(
                facility.locationDisplay.operatorInfo!!.accessType!!.text,
                binding.parkingGarageInfoCard.accessTypeText
            )
            setOptionalText(
                facility.locationDisplay.operatorInfo!!.phoneNumber!!.text,
                binding.parkingGarageInfoCard.phoneNumberText
            )

            val hourInfo = facility.locationDisplay.operatorInfo?.hours
            if (hourInfo != null) {
                // The title and both column containers are revealed only when there is at least
                // one hours entry.
                if (!hourInfo.hours.isEmpty()) {
                    binding.parkingGarageInfoCard.businessHoursTitleText.visibility = View.VISIBLE
                    binding.parkingGarageInfoCard.businessHoursTitleText.text = hourInfo.title
                    binding.parkingGarageInfoCard.dayOfWeekContainer.visibility = View.VISIBLE
                    binding.parkingGarageInfoCard.hoursContainer.visibility = View.VISIBLE
                }

                // hours is a list of maps. Each key/value entry adds a day TextView to one
                // container and an hours TextView to the other, so the i-th day lines up with the
                // i-th hours. Rows are appended and never cleared.
                for (pair in hourInfo.hours) {
                    for ((key, value) in pair) {
                        val text1 = TextView(context)
                        text1.textSize = 15f
                        text1.text = key
                        text1.setTextColor(ContextCompat.getColor(view.context, R.color.material_black))
                        val text2 = TextView(context)
                        text2.textSize = 15f
                        text2.text = value
                        text2.setTextColor(ContextCompat.getColor(view.context, R.color.material_black))
                        binding.parkingGarageInfoCard.dayOfWeekContainer.addView(text1)
                        binding.parkingGarageInfoCard.hoursContainer.addView(text2)
                    }
                }
            }
        }

        // Shown for any non-null value, including an empty string.
        if (null != facility.address_display) {
            binding.parkingGarageInfoCard.addressText.visibility = View.VISIBLE
            binding.parkingGarageInfoCard.addressText.text = facility.address_display
        }
    }

    private fun bindImagesAndLocation() {
        // One tab is created per image page. The configuration callback is empty, so the tabs
        // carry no text and work as page indicators once attach links them to the carousel.
        if (!facility.images.isEmpty()) {
            binding.parkingLocationCard.photoCarousel.visibility = View.VISIBLE
            val images = facility.images
            val adapter = FacilityImageAdapter(images, this)
            binding.parkingLocationCard.photoCarousel.adapter = adapter
            val tabLayout = binding.parkingLocationCard.tabLayout

            TabLayoutMediator(
                tabLayout, binding.parkingLocationCard.photoCarousel
            ) { _, _ ->

            }.attach()
        }

        // The location card appears when either the title or the text is non-empty. Both fields
        // are then set, even if one of them is empty.
        if (facility.locationDisplay.facilityLocation != null && (facility.locationDisplay.facilityLocation!!.description.title.isNotEmpty() || facility.locationDisplay.facilityLocation!!.description.text.isNotEmpty())) {
            binding.parkingLocationCard.root.visibility = View.VISIBLE
            binding.parkingLocationCard.locationTitle.visibility = View.VISIBLE
            binding.parkingLocationCard.locationDescription.visibility = View.VISIBLE
            binding.parkingLocationCard.locationTitle.text =
                facility.locationDisplay.facilityLocation!!.description.title
            binding.parkingLocationCard.locationDescription.text =
                facility.locationDisplay.facilityLocation!!.description.text
        }
    }

    private fun bindInstructionRow(
        pair: FacilityLocationDisplay.FacilityDisplayPair?,
        row: BottomSheetCardBinding
    ) {
        // The row is hidden when the pair is null or both its strings are empty. One non-empty
        // string is enough to show the row, with both title and description set.
        if (null == pair || (pair.title.isEmpty() && pair.text.isEmpty())) {
            row.root.visibility = View.GONE
            row.divider.rootView.visibility = View.GONE
        } else {
            row.root.visibility = View.VISIBLE
            row.divider.rootView.visibility = View.VISIBLE
            row.title.text = pair.title
            row.description.text = pair.text
        }
    }

    /**
     * Called from configureBottomSheet after the top padding is applied, so the header views
     * appear only once the dialog is showing.
     */
    private fun showContentViews() {
        binding.bottomsheetHeaderRectangle.visibility = View.VISIBLE
        binding.tvLotTitle.visibility = View.VISIBLE
        binding.tvLotSubName.visibility = View.VISIBLE
        binding.ivParkingDirections.visibility = View.VISIBLE
        binding.tvParkingDirections.visibility = View.VISIBLE
        binding.topShadowImage.visibility = View.VISIBLE
    }

    // Analytics handler - WILL GET CALLED MULTIPLE TIMES
    private fun onSheetScrolled() {
        val scrollView = binding.parkingScroll

        val view = binding.parkingScroll.getChildAt(0)
        // diff is the content's bottom minus the visible bottom. With a content bottom of 3000, a
        // height of 1800 and a scrollY of 1200, diff is 0 and the event is logged. Every further
        // scroll event at the bottom logs it again.
        val diff = view.bottom - (scrollView.height + scrollView
            .scrollY)

        if (diff <= 0) {
            Analytics2.trackEvent(getString(R.string.facilities_full_sheet_shown), "screen")
        }
    }

    // Analytics handler
    private fun onTapOutsideClicked() {
        Analytics2.trackEvent(getString(R.string.facilities_info_tap_to_close_clicked), "button")
        dismiss()
    }

    // Analytics handler
    private fun onDirectionsClicked() {
        Analytics2.trackEvent(getString(R.string.facilities_info_directions_selected), "button")

        // Despite its name, this holds the full latitude and longitude of the facility.
        val lng = LatLng(facility.latitude, facility.longitude)

        // If the destination is less than a mile away
        if (GeoUtils.distance(lng, LocationUtil.latLng) <= 1609.34) {
            showInAppDirections(lng)
        } else {
            launchExternalNavigation(lng)
        }
    }

    // Analytics handler
    private fun openQrCodeSheet() {
        Analytics2.trackEvent(getString(R.string.facilities_info_qr_code_selected), "button")
        // Uses this fragment's own fragment manager, the one that shows this sheet.
        QrCodeDialogFragment.showQrDialog(fragmentManager)
    }

    /**
     * Removes the title and the thumbs buttons so that the card shows only the result message.
     */
    private fun hideFeedbackLayout() {
        binding.parkingFeedbackCard.tvFeedbackTitle.visibility = View.GONE
        binding.parkingFeedbackCard.feedbackButtonsContainer.visibility = View.GONE
    }

    private fun showErrorLayout() {
        binding.parkingFeedbackCard.parkingFeedbackSubmittedFailure.visibility = View.VISIBLE
        binding.parkingFeedbackCard.parkingFeedbackSubmittedFailureSubtitle.visibility = View.VISIBLE
    }

    private fun hideErrorLayout() {
        binding.parkingFeedbackCard.parkingFeedbackSubmittedFailure.visibility = View.GONE
        binding.parkingFeedbackCard.parkingFeedbackSubmittedFailureSubtitle.visibility = View.GONE
    }

    private fun showSuccessLayout() {
        binding.parkingFeedbackCard.parkingFeedbackSubmittedThankYou.visibility = View.VISIBLE
        binding.parkingFeedbackCard.parkingFeedbackSubmittedSubtitle.visibility = View.VISIBLE
    }

    private fun submitFeedback(v: View) {
        // When there is no rental, 0 is sent as the rental id.
        val rentalId = Lordedex.getInstance().getRental()?.id ?: 0L
        val customer = Lordedex.getInstance().getLoggedInCustomer()
        // Without a logged-in customer nothing is sent, but the steps after this block still hide
        // the input, the button and the keyboard.
        if (customer != null) {
            Carsharing.getInstance().sendFacilityFeedback(
                binding.parkingFeedbackCard.editTextFeedback.text.toString(),
                feedbackPositive, rentalId, customer.id, this.facility.id,
                { response -> // on Error - show the error UI
                    hideFeedbackLayout()
                    adjustLayoutForScroll()
                    showErrorLayout()
                },
                { response ->
                    // on Success - collapse the input UI, show the success UI
                    hideFeedbackLayout()
                    // Success path: any error lines left from an earlier failed attempt are hidden
                    // before the thank-you lines are shown.
                    binding.parkingFeedbackCard.submitFeedbackButton.visibility = View.GONE
                    hideErrorLayout()
                    adjustLayoutForScroll()
                    showSuccessLayout()
                })
        }
        // Runs as soon as the request starts, not after it completes, so the input closes even
        // while the request is still pending.
        binding.parkingFeedbackCard.editTextFeedback.visibility = View.GONE
        binding.parkingFeedbackCard.submitFeedbackButton.visibility = View.GONE
        hideKeyboard()
    }

    private fun onTouchReleased(view: View, event: MotionEvent): Boolean {
        // Only the release of a touch triggers the scroll and performClick. Every event, including
        // that release, returns false.
        if (event.action == MotionEvent.ACTION_UP) {
            this.scrollToFeedbackSection()
            view.performClick()
            return false
        }
        return false
    }

    companion object {
        fun newInstance(facility: Facility): FacilityInfoSheet {
            val args = Bundle()
            // The "FACILITY" key must match the one onCreate reads.
            args.putParcelable("FACILITY", facility)
            val fragment = FacilityInfoSheet()
            fragment.arguments = args
            return fragment
        }
    }
}
