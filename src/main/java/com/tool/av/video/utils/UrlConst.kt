/*
 * Holds the address that the privacy page opens.
 */
package com.tool.av.video.utils

object UrlConst {

    fun getAppPrivacy(): String = "https://tips.example/fx/privacy"
}
