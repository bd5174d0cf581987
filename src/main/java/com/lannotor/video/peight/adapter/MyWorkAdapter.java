/*
 * Fills each row of a media list with a thumbnail that Glide loads from the item's path, the
 * item's name, and a line that joins its duration and size.
 */
package com.lannotor.video.peight.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.entity.MediaModel;

import java.util.List;

public class MyWorkAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {


    public MyWorkAdapter(List<MediaModel> data) {
        super(R.layout.item_my_work, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView imageView = helper.getView(R.id.iv_item1);
        // The video icon shows while the image loads and stays in place if the path cannot be
        // loaded.
        Glide.with(getContext()).load(item.getPath())
                .placeholder(R.mipmap.ic_video)
                .error(R.mipmap.ic_video)
                .into(imageView);
        TextView textView1 = helper.getView(R.id.tv_item1);
        TextView textView2 = helper.getView(R.id.tv_item2);
        textView1.setText(item.getName());
        // Both values are joined as text, so a duration "00:15" and a size "2MB" would read "00:15
        // - 2MB".
        textView2.setText(item.getDuration() + " - " + item.getSize());
    }
}
