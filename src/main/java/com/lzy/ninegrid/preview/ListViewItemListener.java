/*
 * Callback for clicks and long-clicks on a list item's button, with view and position.
 */
package com.lzy.ninegrid.preview;

import android.view.View;

public interface ListViewItemListener {

    void onItemBtnClick(View view, int position);

    void onItemBtnLongClick(View view, int position);
}
