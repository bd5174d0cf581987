/*
 * Binds each filter to a row showing its icon and name and marks one row as selected, starting
 * with the first. The selection lives only in selectedPosition. convert compares each row's
 * position with it, and setSelectedPosition redraws the old row and the new one so that only one
 * shows the mark.
 */
package com.lannotor.video.peight.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.entity.FilterModel;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {

    private int selectedPosition = 0;

    public FilterAdapter(List<FilterModel> data) {
        super(R.layout.item_filter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {
        QMUIRadiusImageView imageView = helper.getView(R.id.iv_item);
        imageView.setImageResource(item.getIcon());

        TextView textView = helper.getView(R.id.tv_item);
        textView.setText(item.getName());
        // The position is looked up from the item in the adapter's data, not taken from the
        // holder.
        int p = getItemPosition(item);
        textView.setSelected(p == selectedPosition);
        if (textView.isSelected()){
            // A selected row gets a 1 dp border, converted to pixels for the screen density, while
            // other rows get none.
            imageView.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 1));
        }else {
            imageView.setBorderWidth(0);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        final int previous = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Redrawing the previous row clears its border. If both positions are equal, that row is
        // simply redrawn twice.
        notifyItemChanged(previous);
        notifyItemChanged(this.selectedPosition);
    }
}
