/*
 * Shows the about screen: a top bar whose back button finishes the activity, and a text view
 * filled with the versionName that PackageManager reports for this app's own package.
 */
package com.tool.av.video

import android.os.Bundle
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBar

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val topBar = findViewById<QMUITopBar>(R.id.top_bar)
        val back = topBar.addLeftBackImageButton()
        back.setImageResource(R.drawable.back)
        back.setOnClickListener { finish() }
        topBar.setTitle("关于我们")
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_version).text = "版本 $version"
    }
}
