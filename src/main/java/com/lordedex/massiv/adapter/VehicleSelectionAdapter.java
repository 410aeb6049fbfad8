/*
 * Shows vehicles in a possibly infinite RecyclerView list and reports row taps with the tapped
 * adapter position. It builds on BaseItemAdapter: bindItem and the payload variant both route to
 * bindVehicle, and addItems replaces the list instead of appending. addOrUpdateVehicle and
 * removeVehicle edit single entries found through RideUtils.
 */
package com.lordedex.massiv.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordedex.api.impl.responses.Vehicle;
import com.lordedex.massiv.view.ItemViewHolder;
import com.lordedex.massiv.view.VehicleSelectionView;

import java.util.List;

import rides.RideUtils;

public class VehicleSelectionAdapter extends BaseItemAdapter<Vehicle, VehicleSelectionView> {

    private VehicleClickListener clickListener;

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    protected VehicleSelectionView createItemView(ViewGroup parent, int viewType) {
        return new VehicleSelectionView(parent.getContext());
    }

    public VehicleSelectionAdapter(boolean infinite) {
        super(infinite);
    }

    private void bindVehicle(ItemViewHolder<VehicleSelectionView> holder, int position, Vehicle vehicle) {
        // Nothing is bound while the list is empty.
        if (items.size() == 0) {
            return;
        }
        holder.getView().setVehicle(vehicle);
        // The lambda captures the bound position; in infinite mode that is the raw adapter
        // position, e.g. 1073741821 for the second of four vehicles.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public void bindItem(ItemViewHolder<VehicleSelectionView> holder, int position, Vehicle item) {
        bindVehicle(holder, position, item);
    }

    @Override
    protected void bindItemWithPayloads(ItemViewHolder<VehicleSelectionView> holder, int position, Vehicle item, List<Object> payloads) {
        // Payloads are ignored, so every partial update rebinds the whole row.
        bindVehicle(holder, position, item);
    }

    private void onItemClick(int position, View view) {
        clickListener.onVehicleClick(position, view);
    }

    @Override
    public void addItems(List<? extends Vehicle> newItems, boolean animated) {
        // Replaces the list rather than appending. With animated set to true, the removal of old
        // rows is announced as a full change before the insertion of the new range from 0.
        int oldSize = items.size();
        items.clear();
        if (animated && oldSize > 0) {
            notifyDataSetChanged();
        }
        // items is empty here, so the superclass inserts at 0 when animated and otherwise sends a
        // single full refresh.
        super.addItems(newItems, animated);
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder<VehicleSelectionView> holder) {
        super.onViewAttachedToWindow(holder);
        // Every attach sets the row visible again, whatever visibility it had before.
        holder.getView().setVisibility(View.VISIBLE);
    }

    /**
     * adds or updates a vehicle in the list
     *
     * @param index
     * @param vehicle
     */
    public void addOrUpdateVehicle(int index, Vehicle vehicle) {
        // A vehicle that RideUtils reports as new is inserted at index; a known one is replaced in
        // place with a full refresh, and nothing happens when it cannot be found.
        if (RideUtils.isNewVehicle(items, vehicle)) {
            super.insertItem(index, vehicle);
        } else {
            int updateIndex = RideUtils.indexOfVehicle(items, vehicle);
            if (updateIndex >= 0) {
                items.set(updateIndex, vehicle);
                notifyDataSetChanged();
            }
        }
    }

    public void removeVehicle(Vehicle vehicle) {
        int removeIndex = RideUtils.indexOfVehicle(items, vehicle);
        if (removeIndex >= 0) {
            items.remove(removeIndex);
            // In infinite mode the count stays endless (or drops to 0), so every position changes.
            if (infinite) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(removeIndex);
            }
        }
    }

    public void setVehicleClickListener(VehicleClickListener vehicleClickListener) {
        clickListener = vehicleClickListener;
    }

    public interface VehicleClickListener {

        void onVehicleClick(int position, View view);
    }
}
