/*
 * A full-screen dialog that collects one line of text and delivers it either as the rental reason
 * of an existing reservation or as a nickname. newInstance stores an optional reservation and
 * vehicle type in the arguments. onViewCreated reads them back, fills the vehicle header and wires
 * up the input. The submit button stays disabled until the text is non-blank. Callers set
 * saveListener or nicknameListener directly, and submitting also dismisses the dialog.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.binding.RentalReasonBinding
import com.lordedex.massiv.bean.VehicleReservation
import com.lordedex.massiv.model.VehicleTypeDetail
import com.toyotaconnected.share.R
import com.squareup.picasso.Picasso
import text.SimpleTextWatcher

class VehicleReservationDialogFragment : DialogFragment() {
    private var reservation: VehicleReservation? = null
    private var vehicleType: VehicleTypeDetail? = null
    var saveListener: OnReservationSaveListener? = null
    var nicknameListener: OnNicknameListener? = null
    private var binding: RentalReasonBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView, because binding is null outside that
     * window and the !! would throw.
     */
    private fun requireBinding(): RentalReasonBinding {
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Removes the title bar; onStart then stretches the window to fill the screen.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RentalReasonBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding?. calls in callbacks become no-ops instead of touching destroyed
        // views.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initial state of save button
        binding?.rentalReasonSubmitButton?.isEnabled = false

        reservation = arguments?.getParcelable(KEY_VEHICLE_RESERVATION)
        vehicleType = arguments?.getParcelable(KEY_AVAILABLE_VEHICLE_TYPE)

        // A reservation takes precedence: when both values are passed, vehicleType is ignored and
        // the licence row is shown.
        if (reservation != null) {
            val editReservation = reservation
            if (editReservation != null) {
                binding?.vehicleTextLinearLayout?.visibility = View.VISIBLE
                binding?.tvVehicleLicense?.text = editReservation.vehicle.licensePlateNumber
                Picasso.with(context)
                    .load(editReservation.vehicle.vehiclePicAbsoluteUrl)
                    .placeholder(R.drawable.car_silhouette).into(binding?.ivVehicleThumbnailRentalReason)
                binding?.textViewVehicleName?.text = editReservation.vehicleName
            }
        } else {
            binding?.vehicleTextLinearLayout?.visibility = View.GONE
            // With neither value present, the thumbnail and name are left untouched.
            vehicleType?.run {
                Picasso.with(context).load(imageUrlString).placeholder(R.drawable.car_silhouette)
                    .into(binding?.ivVehicleThumbnailRentalReason)
                binding?.textViewVehicleName?.text = vehicleDisplayName
            }
        }

        // Choosing the delivery path depends only on whether saveListener is set; the reservation
        // itself does not decide it.
        binding?.rentalReasonSubmitButton?.setOnClickListener {
            val listener = saveListener
            if (listener != null) {
                // With a saveListener set but no reservation, nothing is delivered, yet the dialog
                // still dismisses.
                reservation?.run {
                    // Writes into the reservation object received from arguments before handing
                    // that same object to the listener.
                    rentalReason = binding?.editTextRentalReason?.text.toString()
                    listener.onSaveReservation(this)
                }
            } else {
                // Reached only when saveListener is null; if nicknameListener is also null, the
                // text is dropped.
                nicknameListener?.onNicknameEntered(binding?.editTextRentalReason?.text.toString())
            }

            dismiss()
        }

        binding?.editTextRentalReason?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(charSequence, start, before, count)
                // Only text containing a non-whitespace character enables submit; for example, "
                // " leaves the button disabled.
                binding?.rentalReasonSubmitButton?.isEnabled = !charSequence.isNullOrBlank()

            }
        })
    }

    interface OnReservationSaveListener {
        fun onSaveReservation(reservation: VehicleReservation)
    }

    interface OnNicknameListener {
        fun onNicknameEntered(nickname: String)
    }

    companion object {
        private const val KEY_VEHICLE_RESERVATION = "KEY_VEHICLE_RESERVATION"
        private const val KEY_AVAILABLE_VEHICLE_TYPE = "KEY_AVAILABLE_VEHICLE_TYPE"

        /**
         * Both arguments default to null and are stored even when null, so onViewCreated reads
         * null back for any omitted argument.
         */
        fun newInstance(reservation: VehicleReservation? = null, vehicleTypeDetail: VehicleTypeDetail? = null) : VehicleReservationDialogFragment {
            val instance = VehicleReservationDialogFragment()
            instance.arguments = Bundle().apply {
                putParcelable(KEY_VEHICLE_RESERVATION, reservation)
                putParcelable(KEY_AVAILABLE_VEHICLE_TYPE, vehicleTypeDetail)
            }

            return instance
        }

        @JvmStatic
        fun newInstanceWithReservation(reservation: VehicleReservation?) : VehicleReservationDialogFragment {
            // @JvmStatic makes this callable from Java without Companion; vehicleTypeDetail is
            // left null.
            return newInstance(reservation)
        }

    }
}
