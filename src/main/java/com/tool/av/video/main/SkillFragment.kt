/*
 * Builds the tutorials tab in code: a vertical LinearLayout with one SkillView per entry, wrapped
 * in a ScrollView so a long list scrolls.
 */
package com.tool.av.video.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.tool.av.video.model.getAllSkillData
import com.tool.av.video.widget.SkillView

/**
 * The tutorials tab: every entry of getAllSkillData, in order.
 */
class SkillFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        // Padding is in raw pixels, not dp.
        list.setPadding(24, 0, 24, 0)
        // map is used only for its side effect of adding each view, and the views follow the order
        // of the data.
        getAllSkillData().map {
            val vv = SkillView(activity)
            vv.setData(it)
            list.addView(vv)
        }
        val scrollView = ScrollView(activity)
        scrollView.addView(list)
        return scrollView
    }
}
