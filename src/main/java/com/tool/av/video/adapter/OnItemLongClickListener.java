package com.tool.av.video.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes the holder, its adapter position and the view that was long-pressed.
 */
public interface OnItemLongClickListener {
    public void onItemLongClick(RecyclerView.ViewHolder holder, int position, View clickView);
}
