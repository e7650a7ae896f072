package com.tool.av.video

/**
 * Holds the extra key under which the picked videos are passed to the editing screens.
 */
class VideoListsActivity : BaseActivity() {

    companion object {
        /**
         * ClipActivity reads an ArrayList under this key and uses only its first entry.
         */
        const val VIDEO_ENTITY = "video_entity"
    }
}
