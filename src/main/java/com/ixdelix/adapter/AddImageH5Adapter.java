/*
 * Backs the picked-media cells of the H5 image-text editor. A bean whose isDetele() is true is the
 * add-placeholder cell, and every other bean is a picked image or video. getView shows either the
 * add layout, which forwards clicks to the registered listener, or a Glide thumbnail with a delete
 * button. That button removes the item and re-appends the placeholder set through
 * setDeletImageBean. getFiles turns the non-placeholder beans into files.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixdelix.R;
import com.ixdelix.entity.ImageBean;
import com.ixdelix.global.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：h5图文编辑的添加图片适配器
 */
public class AddImageH5Adapter extends BaseAdapter {

    /**
     * Replaced by the caller's list in the constructor, so removals here change that list too.
     */
    private List<ImageBean> filepath = new ArrayList<>();
    private Context mContent;
    private ImageBean imageBean;
    /**
     * Shared across rows and reassigned on every getView, so they refer only to the row being
     * bound during that call.
     */
    RelativeLayout addimage;
    ImageView image;
    ImageView detle_image;
    private ListOnclickLister mlister;

    public AddImageH5Adapter(Context context, List<ImageBean> filepath) {
        this.mContent = context;
        this.filepath = filepath;
    }


    @Override
    public int getCount() {
        return filepath.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; callers needing the bean must index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up again on every bind because no holder is attached to recycled rows.
        if (convertView == null)
            convertView = LayoutInflater.from(mContent).inflate(R.layout.item_addimage_h5, null);

        ImageView iv_play = (ImageView) convertView.findViewById(R.id.iv_play);

        addimage = (RelativeLayout) convertView.findViewById(R.id.layout_addimage);
        image = (ImageView) convertView.findViewById(R.id.image);
        detle_image = (ImageView) convertView.findViewById(R.id.delete_image);
        final ImageBean bean = filepath.get(position);
        if (bean != null) {

            if (bean.isDetele()) {
                addimage.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                detle_image.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
            } else {

                addimage.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                detle_image.setVisibility(View.VISIBLE);
                // A play icon marks entries whose URI path contains video.
                if (bean.getUri().getPath().contains("video")) {
                    iv_play.setVisibility(View.VISIBLE);
                } else {
                    iv_play.setVisibility(View.GONE);
                }
                Glide.with(mContent).load(bean.getUri()).into(image);

            }
            detle_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the item at the captured position, then appends the placeholder bean
                    // again if it is not already in the list, so the add cell is present after the
                    // deletion.
                    filepath.remove(position);
                    if (!filepath.contains(imageBean)) {
                        filepath.add(imageBean);
                    }
                    notifyDataSetChanged();
                }
            });

        }
        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnclickItemLister registers a listener.
                if (mlister != null)
                    mlister.onclick(v, position);
            }
        });

        return convertView;
    }

    public void setOnclickItemLister(ListOnclickLister lister) {
        mlister = lister;
    }

    public void setDeletImageBean(ImageBean imageBean) {
        this.imageBean = imageBean;
    }

    public List<File> getFiles() {
        List<File> files = new ArrayList<>();
        for (ImageBean bean : filepath) {
            // Placeholder beans are skipped; each remaining URI is converted with
            // FileUtils.uriToFile.
            if (!bean.isDetele()) {
                File file = FileUtils.uriToFile(bean.getUri(), mContent);
                files.add(file);
            }
        }
        return files;
    }

}
