package com.chad.library.adapter.base.entity;

/**
 * Stand-in for MultiItemEntity of BaseRecyclerViewAdapterHelper 2.x, an outside library that no
 * registry serves; only what this app calls. The type picks the row layout in
 * BaseMultiItemQuickAdapter.
 */
public interface MultiItemEntity {
    int getItemType();
}
