/*
 * Builds one damage report for a vehicle sub-location. newInstance packs the sub-location and its
 * parent location into arguments. onViewCreated reads them back and builds the type chips, and
 * each chip tap rebuilds its chip row with the choice marked. The chosen type and size live in
 * fields that updateSaveButton checks after every change, so Save turns on once a type is chosen
 * and, where that type lists sizes, a size as well. On Save, the choices, the typed description
 * and the location arguments become one VehicleIncidentUiModel for the shared view model, and the
 * sheet closes.
 */
package com.lordedex.massiv.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import app.binding.DamageSublocationSizeBottomsheetBinding
import app.config.KeyboardHelper
import app.torretix.TorreTixViewModel
import app.factory.LocationViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jumio.dv.R
import com.lordedex.massiv.model.VehicleConditionSizeUiModel
import com.lordedex.massiv.model.VehicleConditionSubLocationUiModel
import com.lordedex.massiv.model.VehicleConditionTypeUiModel
import com.lordedex.massiv.model.VehicleIncidentUiModel
import com.lordedex.massiv.view.DamageTypeAndSizeChip
import java.util.Locale

/**
 * Bottom sheet for picking a damage type, then a size if that type has any, for one sub-location.
 * Saving passes the result to the activity-scoped TorreTixViewModel.
 */
class DamageDetailBottomSheet : BottomSheetDialogFragment(), DamageTypeAndSizeChip.Listener {
    private lateinit var binding: DamageSublocationSizeBottomsheetBinding
    /**
     * Read from the arguments in onViewCreated; it stays null until then, and every later use goes
     * through a null-safe call.
     */
    private var subLocation: VehicleConditionSubLocationUiModel? = null
    /**
     * The chosen damage type and size; both stay null until a chip is tapped, and vehicleSize is
     * cleared whenever the type changes.
     */
    private var vehicleType: VehicleConditionTypeUiModel? = null
    private var vehicleSize: VehicleConditionSizeUiModel? = null

    private lateinit var torreTixViewModel: TorreTixViewModel

    companion object {
        /**
         * The argument keys written here must match those read in onViewCreated and
         * onSubmitClicked, character for character, or the reads return null.
         */
        fun newInstance(
            subLocation: VehicleConditionSubLocationUiModel,
            locationId: String?,
            locationI18nKey: String?,
            locationName: String?,
        ): DamageDetailBottomSheet {
            val damageDetailBottomSheet = DamageDetailBottomSheet()
            val args = Bundle().apply {
                putParcelable(
                    "SUB_LOCATIION_INFO",
                    subLocation
                )
                putString("LOCATION_ID", locationId)
                putString("LOCATION_I18NKEY", locationI18nKey)
                putString("LOCATION_NAME", locationName)
            }
            damageDetailBottomSheet.arguments = args
            return damageDetailBottomSheet
        }
    }

    private fun initViewModel() {
        // If the fragment has no activity yet, the view model is not assigned, and onSubmitClicked
        // relies on it being set.
        activity?.let {
            val locationViewModelFactory: LocationViewModelFactory = LocationViewModelFactory(
                it.application,
                geocoder = Geocoder(it, Locale.getDefault())
            )
            // Scoped to the activity, so this sheet and its host share one TorreTixViewModel
            // instance.
            torreTixViewModel =
                ViewModelProvider(
                    requireActivity(),
                    locationViewModelFactory
                )[TorreTixViewModel::class.java]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            com.toyotaconnected.share.R.style.DamageBottomSheetDialogTheme
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Set a listener to configure the bottom sheet once it is shown
        dialog.setOnShowListener { dialogInterface ->
            configureBottomSheet(dialog, dialogInterface)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DamageSublocationSizeBottomsheetBinding.inflate(
            LayoutInflater.from(context),
            container,
            false,
        )
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is set up before any listener that could submit is attached.
        initViewModel()

        binding.panel.setOnClickListener(this::onCancelClicked)
        subLocation =
            arguments?.getParcelable("SUB_LOCATIION_INFO")

        subLocation?.let {
            if (it.vehicleConditionTypeList.isNullOrEmpty()) {
                binding.flexBoxTypeParent.visibility = View.GONE
                binding.textViewWhat.visibility = View.GONE
            } else {
                binding.flexBoxTypeParent.visibility = View.VISIBLE
                binding.textViewWhat.visibility = View.VISIBLE
                // Passing null builds every type chip with none marked as selected.
                addDamageTypeChips(null)
            }
        }

        updateSaveButton()
        binding.btnSave.setOnClickListener(this::onSubmitClicked)
        binding.editTextMoreInfo.setOnFocusChangeListener { editView: View, hasFocus: Boolean ->
            onDescriptionFocusChanged(editView, hasFocus)
        }
        binding.editTextMoreInfo.setOnTouchListener { editView: View, event: MotionEvent ->
            onDescriptionTouched(editView, event)
        }

        // Without any damage types to pick, the report can be saved right away
        if (subLocation?.vehicleConditionTypeList.isNullOrEmpty()) {
            binding.btnSave.isEnabled = true
        }
    }

    override fun onTypeSelected(vehicleConditionTypeUiModel: VehicleConditionTypeUiModel) {
        // The chips are removed and rebuilt rather than updated in place, so only the tapped type
        // ends up selected.
        binding.flexBoxTypeParent.removeAllViews()
        binding.flexBoxSizeParent.removeAllViews()

        vehicleType = vehicleConditionTypeUiModel
        // A size picked for the previous type may not belong to the new one, so the size choice is
        // cleared and the size chips are rebuilt with none selected.
        vehicleSize = null
        addDamageTypeChips(vehicleConditionTypeUiModel)

        // A null hasSizes does not match false here, so the choice then depends on whether the
        // size list has entries.
        if (vehicleConditionTypeUiModel.hasSizes == false ||
            vehicleConditionTypeUiModel.vehicleConditionSizeUiModelList.isNullOrEmpty()
        ) {
            binding.textViewSizePlaceholder.visibility = View.GONE
            binding.flexBoxSizeParent.visibility = View.GONE

            updateSaveButton()
        } else {
            binding.textViewSizePlaceholder.visibility = View.VISIBLE
            binding.flexBoxSizeParent.visibility = View.VISIBLE
            addDamageSizeChips(null)

            updateSaveButton()
        }
    }

    override fun onSizeSelected(vehicleConditionSize: VehicleConditionSizeUiModel) {
        binding.flexBoxSizeParent.removeAllViews()

        vehicleSize = vehicleConditionSize
        addDamageSizeChips(vehicleConditionSize)
        updateSaveButton()
    }

    private fun onCancelClicked(containerView: View) {
        dismiss()
    }

    private fun onSubmitClicked(v: View) {
        KeyboardHelper.hideKeyboard(requireContext(), binding.editTextMoreInfo)
        // The description is taken as typed, so an empty field gives an empty string.
        val description = binding.editTextMoreInfo.text.toString()

        val locationI18nKey = subLocation?.i18nKey
        val damageType = vehicleType?.i18nKey
        val damageSize = vehicleSize?.i18nKey
        val damageId = vehicleType?.id
        val damageSizeId = vehicleSize?.id

        val subLocationName = subLocation?.name

        val damageTypeName = vehicleType?.name
        val damageSizeName = vehicleSize?.name
        val vehicleLocationId = subLocation?.id

        val locationId = arguments?.getString("LOCATION_ID")
        val i18nKey = arguments?.getString("LOCATION_I18NKEY")
        val locationName = arguments?.getString("LOCATION_NAME")

        // Any choice that was never made passes through as null. For example, with no types
        // offered, the condition type and size fields are all null.
        val torreTix = VehicleIncidentUiModel(
            conditionTypeId = damageId,
            locationId = locationId,
            locationI18nKey = i18nKey,
            locationName = locationName,
            conditionTypeI18nKey = damageType,
            conditionTypeName = damageTypeName,
            description = description,
            subLocationId = vehicleLocationId,
            subLocationI18nKey = locationI18nKey,
            subLocationName = subLocationName,
            sizeI18nKey = damageSize,
            sizeId = damageSizeId,
            sizeName = damageSizeName,
        )

        torreTixViewModel.selectIncident(torreTix)
        dismiss()
    }

    private fun updateSaveButton() {
        // Example: for a type with hasSizes true and three sizes, Save stays off until a size is
        // tapped. For a type with hasSizes null and an empty size list, Save turns on as soon as
        // the type is chosen.
        val isEnabled = vehicleType != null && (
            (vehicleType?.hasSizes == false) ||
                vehicleType?.vehicleConditionSizeUiModelList.isNullOrEmpty() ||
                vehicleSize != null
            )

        binding.btnSave.isEnabled = isEnabled
    }

    private fun configureBottomSheet(dialog: Dialog, dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Looks up the standard container view that BottomSheetDialog wraps its content in, so
        // that its behavior can be changed.
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        bottomSheet?.let {
            BottomSheetBehavior.from(it).setState(BottomSheetBehavior.STATE_EXPANDED)
            val behavior = BottomSheetBehavior.from(it)
            // Start fully expanded
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            // With collapsing skipped, dragging the sheet down from expanded hides it instead of
            // leaving it half open.
            behavior.setSkipCollapsed(true)
        }
    }

    private fun scheduleDescriptionScroll() {
        // The scroll is posted 100 ms later on the scroll view's queue, so it runs after the
        // current focus or touch event has been handled.
        binding.nestedScrollViewParent.postDelayed({
            scrollDescriptionIntoView()
        }, 100)
    }

    private fun scrollDescriptionIntoView() {
        // Scrolls to the bottom of the content, where the description field sits.
        binding.nestedScrollViewParent.fullScroll(View.FOCUS_DOWN)
    }

    private fun onDescriptionFocusChanged(editView: View, hasFocus: Boolean) {
        if (hasFocus) {
            scheduleDescriptionScroll()
        }
    }

    private fun onDescriptionTouched(editView: View, event: MotionEvent): Boolean {
        scheduleDescriptionScroll()
        // Returning false leaves the touch unconsumed, so the text field still gets its normal
        // focus and cursor handling.
        return false
    }

    /**
     * Adds chips without clearing the row first, so callers must empty flexBoxTypeParent
     * beforehand or the chips appear twice.
     */
    private fun addDamageTypeChips(vehicleConditionLocationUiModel: VehicleConditionTypeUiModel?) {
        subLocation?.let { vehicleConditionSubLocationUiModel ->
            if (vehicleConditionSubLocationUiModel.vehicleConditionTypeList == null) {
                return@let
            }
            vehicleConditionSubLocationUiModel.vehicleConditionTypeList!!.forEach {
                val damageTypeAndSizeChip = DamageTypeAndSizeChip(requireContext())
                damageTypeAndSizeChip.setDamageTypeData(it)
                // With a null argument, isSelected is left at the chip's default.
                vehicleConditionLocationUiModel?.let { vehCoLoUiModel ->
                    damageTypeAndSizeChip.isSelected = it.id == vehCoLoUiModel.id
                }

                // Each chip reports taps back to this sheet, which calls onTypeSelected and starts
                // the rebuild cycle again.
                damageTypeAndSizeChip.damageTypeAndSizeChipListener = this@DamageDetailBottomSheet
                binding.flexBoxTypeParent.addView(damageTypeAndSizeChip)
            }
        }
    }

    /**
     * Sizes come from the currently chosen type, so this adds nothing while vehicleType is null.
     * As with type chips, the caller clears the row first.
     */
    private fun addDamageSizeChips(vehicleConditionSizeUiModel: VehicleConditionSizeUiModel?) {
        vehicleType?.let { vehicleConditionTypeUiModel ->
            if (vehicleConditionTypeUiModel.vehicleConditionSizeUiModelList == null) {
                return@let
            }
            vehicleConditionTypeUiModel.vehicleConditionSizeUiModelList!!
                .forEach {
                    val damageTypeAndSizeChip = DamageTypeAndSizeChip(requireContext())
                    damageTypeAndSizeChip.setDamageSizeData(it)
                    vehicleConditionSizeUiModel?.let { vehCoSiUiModel ->
                        damageTypeAndSizeChip.isSelected = it.id == vehCoSiUiModel.id
                    }

                    damageTypeAndSizeChip.damageTypeAndSizeChipListener = this@DamageDetailBottomSheet
                    binding.flexBoxSizeParent.addView(damageTypeAndSizeChip)
                }
        }
    }
}
