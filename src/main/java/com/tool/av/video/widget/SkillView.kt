/*
 * Inflates one tutorial row into itself. Once setData is called, it fills the title, date and
 * cover from a Skill and makes a tap open WebPage for that entry.
 */
package com.tool.av.video.widget

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tool.av.video.R
import com.tool.av.video.WebPage
import com.tool.av.video.model.Skill

/**
 * One tutorial entry: cover, title and date; a tap opens it in WebPage.
 */
class SkillView(context: Context?) : LinearLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_skill, this, true)
    }

    fun setData(skill: Skill) {
        findViewById<TextView>(R.id.tv_title).text = skill.title
        findViewById<TextView>(R.id.tv_time).text = skill.time
        Glide.with(this).load(skill.cover).into(findViewById<ImageView>(R.id.iv_cover))
        // The listener uses the skill passed to this call, so calling setData again replaces it;
        // WebPage receives the title and link under the data: keys.
        setOnClickListener {
            val intent = Intent(context, WebPage::class.java)
            intent.putExtra("data:title", skill.title)
            intent.putExtra("data:link", skill.link)
            context.startActivity(intent)
        }
    }
}
