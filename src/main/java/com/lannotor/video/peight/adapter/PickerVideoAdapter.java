/*
 * Shows media items for picking, with at most one chosen at a time; -1 in selectedPosition means
 * none. Each bound row gets a click handler that calls toggleSelection with that row's position.
 * toggleSelection updates selectedPosition, redraws the affected rows and tells the listener the
 * chosen item, or null once the choice is cleared. convert then draws the chosen row in the accent
 * colour with the checked icon, and all other rows in black and grey with the unchecked icon.
 */
package com.lannotor.video.peight.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.entity.MediaModel;

import java.util.List;

public class PickerVideoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {


    /**
     * Receives the newly chosen item, or null when the selected row is tapped again.
     */
    public interface OnVideoSelectListener {
        void onVideoSelected(MediaModel media);
    }

    private OnVideoSelectListener listener;
    private int selectedPosition = -1;
    private final int normalColor = Color.parseColor("#828282");
    private final int selectedColor = Color.parseColor("#FF4E20");

    public PickerVideoAdapter(List<MediaModel> data) {
        super(R.layout.item_picker_video, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView imageView = helper.getView(R.id.iv_item1);
        // The image is center-cropped and then given rounded corners with a 20 px radius; the
        // video icon covers both loading and failure.
        Glide.with(getContext()).load(item.getPath())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(),
                                new RoundedCorners(20)))
                .placeholder(R.mipmap.ic_video)
                .error(R.mipmap.ic_video)
                .into(imageView);

        TextView textView1 = helper.getView(R.id.tv_item1);
        TextView textView2 = helper.getView(R.id.tv_item2);
        textView1.setText(item.getName());
        textView2.setText(item.getDuration() + "   " + item.getSize());

        final int p = getItemPosition(item);
        int resId;
        if (selectedPosition == p) {
            textView1.setTextColor(selectedColor);
            textView2.setTextColor(selectedColor);
            resId = R.mipmap.ic_picker_t;
        } else {
            textView1.setTextColor(Color.BLACK);
            textView2.setTextColor(normalColor);
            resId = R.mipmap.ic_picker_f;
        }
        helper.setImageResource(R.id.iv_item2, resId);

        // iv_item3 is hidden only on the last row, so with 5 items only position 4 hides it.
        boolean isLastPosition = p == getItemCount() - 1;
        helper.setGone(R.id.iv_item3, isLastPosition);

        // p is captured when the row is bound, so a click reports the position from that bind.
        helper.itemView.setOnClickListener(view -> toggleSelection(p, item, view));
    }

    public PickerVideoAdapter setOnVideoSelectListener(OnVideoSelectListener listener) {
        this.listener = listener;
        return this;
    }

    private void toggleSelection(int position, MediaModel item, View holder) {
        // Tapping the row that is already selected clears the selection.
        if (selectedPosition == position) {
            selectedPosition = -1;
            notifyItemChanged(position);
            if (listener != null) {
                listener.onVideoSelected(null);
            }
        } else {
            final int previousPosition = selectedPosition;
            selectedPosition = position;
            // Redrawing the previous row removes its mark; when nothing was selected before,
            // previousPosition is -1.
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onVideoSelected(item);
            }
        }
    }
}
