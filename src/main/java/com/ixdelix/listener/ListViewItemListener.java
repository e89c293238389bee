package com.ixdelix.listener;

/**
 * 列表项按钮的点击和长按回调；方法同 com.lzy.ninegrid.preview.ListViewItemListener，只在那里声明一次
 */
public interface ListViewItemListener extends com.lzy.ninegrid.preview.ListViewItemListener {
}
