/*
 * Lets the user pick up to MAX_IMAGE images into a grid and then confirm the choice. setupViews
 * seeds filepath with one placeholder bean and hands that same list to AddImageH5Adapter. It also
 * wires the adapter's item callback to open the Matisse picker, sized to the slots still free. The
 * picker's reply arrives in onActivityResult, which appends one bean per returned Uri and
 * refreshes the grid. The submit button only checks whether the adapter reports any files before
 * closing the host activity.
 */
package com.ixdelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdelix.R;
import com.ixdelix.adapter.AddImageH5Adapter;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.ImageBean;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PropagandaFragmentTwo extends BaseFragment implements View.OnClickListener {

    /**
     * The adapter receives this same list object. The placeholder added in setupViews sits at
     * index 0 and picked images follow it, so while the placeholder is present the image count is
     * size() - 1.
     */
    private List<ImageBean> filepath = new ArrayList<>();
    private AddImageH5Adapter addImageAdapter;
    private GridView gridview;
    /**
     * Caps the list and also sizes the picker, so changing it changes both the picker limit and
     * the point where the placeholder is dropped.
     */
    public static int MAX_IMAGE = 9;

    /**
     * Request code passed to forResult and checked in onActivityResult to recognise the picker's
     * reply.
     */
    private int REQUEST_CODE = 1;

    private ImageBean deleteImageBean;
    private View mView;

    public static PropagandaFragmentTwo newInstance() {
        return new PropagandaFragmentTwo();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_ropaganda_two, container, false);
        return  mView;
    }


    @Override
    public void setupViews(View view) {
        super.setupViews(view);
         gridview = (GridView) view.findViewById(R.id.gridview);

        // The placeholder carries the true flag and no Uri. The adapter is given this exact
        // instance through setDeletImageBean, so it can tell the placeholder apart from real
        // images.
        deleteImageBean = new ImageBean(true, null);
        filepath.add(deleteImageBean);
        addImageAdapter = new AddImageH5Adapter(mContext, filepath);
        addImageAdapter.setDeletImageBean(deleteImageBean);
        addImageAdapter.setOnclickItemLister(new ListOnclickLister() {
            @Override
            public void onclick(View v, int postion) {
                // Free slots exclude the placeholder. With 4 images plus the placeholder (size 5),
                // freeSlots = 9 - 4 = 5. At 0 the picker is not opened.
                int freeSlots = MAX_IMAGE - (filepath.size() - 1);
                if (freeSlots <= 0) {
                    return;
                }
                // Camera capture is offered alongside the gallery, and maxSelectable caps a single
                // round at freeSlots so one pick cannot push the list past MAX_IMAGE.
                Matisse.from(getActivity())
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(freeSlots)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.chaju.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_CODE);
            }
        });
        gridview.setAdapter(addImageAdapter);

        mView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored or sent here. A null or empty file list only shows a toast and
                // keeps the screen open; otherwise a toast is shown and the host activity
                // finishes.
                List<File> files = addImageAdapter.getFiles();
                if (files == null || files.size() == 0) {
                    new XZToast(mContext, "请选择图片");
                } else {
                    new XZToast(mContext, "保存成功");
                    mContext.finish();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any other request code are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            for (Uri u : mSelected) {
                // Once the list is full, the placeholder is dropped to make room. Example: 8
                // images plus the placeholder (size 9) and one returned Uri; the placeholder is
                // removed (size 8), then the image is added (size 9, all images). Later removals
                // do nothing because the bean is already gone.
                if (filepath.size() >= MAX_IMAGE) {
                    filepath.remove(deleteImageBean);
                }
                filepath.add(new ImageBean(false, u));
            }
            // One refresh after the loop covers every added Uri and any removed placeholder.
            addImageAdapter.notifyDataSetChanged();
        }
    }
}
