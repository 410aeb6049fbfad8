/*
 * Shows vehicle types as an endless row of tabs, records which tab was tapped and tells the
 * listener. The list is loaded once in the constructor, and positions wrap over the types.
 */
package com.lordedex.massiv.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordedex.api.impl.responses.VehicleType;
import com.lordedex.massiv.view.ItemViewHolder;
import com.lordedex.massiv.view.VehicleTypeTabView;

import java.util.List;

public class VehicleTypeTabAdapter extends BaseItemAdapter<VehicleType, VehicleTypeTabView> {

    private VehicleTypeListener listener;
    /**
     * -1 means no tab has been tapped yet.
     */
    private int selectedPosition = -1;

    @Override
    protected VehicleTypeTabView createItemView(ViewGroup viewGroup, int viewType) {
        return new VehicleTypeTabView(viewGroup.getContext());
    }

    public VehicleTypeTabAdapter(List<? extends VehicleType> vehicleTypes) {
        super(true);
        // A non-animated add, so this sends a single full refresh.
        addItems(vehicleTypes, false);
    }

    @Override
    public void bindItem(ItemViewHolder<VehicleTypeTabView> holder, int position, VehicleType item) {
        if (items.size() == 0) {
            return;
        }
        holder.getView().setVehicleType(item);
        holder.itemView.setOnClickListener(view -> onTypeClick(position, view));
    }

    private void onTypeClick(int position, View view) {
        // Stores and reports the raw adapter position, not a type index; with 4 types, a tap at
        // 1073741821 is type 1 once taken modulo the list size.
        selectedPosition = position;
        listener.onVehicleTypeSelected(position);
    }

    /**
     * Adapter position of the tab last tapped; before any tap, the middle of the endless range,
     * which shows the first type.
     */
    public int getSelectedPosition() {
        return selectedPosition >= 0 ? selectedPosition : getInfiniteStartPosition();
    }

    public void setListener(VehicleTypeListener listener) {
        this.listener = listener;
    }

    public interface VehicleTypeListener {

        void onVehicleTypeSelected(int index);
    }
}
