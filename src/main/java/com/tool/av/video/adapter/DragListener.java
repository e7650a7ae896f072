package com.tool.av.video.adapter;

/**
 * Reports whether the delete state is on and whether a drag has started or ended.
 */
public interface DragListener {
    void deleteState(boolean delete);

    void dragState(boolean start);
}
