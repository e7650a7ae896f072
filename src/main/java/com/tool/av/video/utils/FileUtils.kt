package com.tool.av.video.utils

import java.io.File

object FileUtils {

    /** Deletes the folder and everything in it; a missing folder is left as it is. */
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
