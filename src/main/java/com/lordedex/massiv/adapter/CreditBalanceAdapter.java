/*
 * Shows Credit items as a finite list, one CreditBalanceItemViewHolder view per row, built from
 * the parent's context.
 */
package com.lordedex.massiv.adapter;

import android.view.ViewGroup;

import com.lordedex.api.impl.responses.Credit;
import com.lordedex.massiv.view.CreditBalanceItemViewHolder;
import com.lordedex.massiv.view.ItemViewHolder;

public class CreditBalanceAdapter extends BaseItemAdapter<Credit, CreditBalanceItemViewHolder> {

    @Override
    protected CreditBalanceItemViewHolder createItemView(ViewGroup parent, int viewType) {
        return new CreditBalanceItemViewHolder(parent.getContext());
    }

    @Override
    public void bindItem(ItemViewHolder<CreditBalanceItemViewHolder> holder, int position,
                            Credit item) {
        holder.getView().bind(item);
    }
}
