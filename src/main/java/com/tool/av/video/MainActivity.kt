/*
 * Hosts three tab fragments under a bottom navigation bar and shows one at a time by hiding and
 * showing them rather than replacing them. onCreate wires the bar, builds the fragment list, shows
 * the first tab, then starts analytics and an interstitial ad. lastIndex must index mFragments, so
 * initData has to fill the list before any tab switch.
 */
package com.tool.av.video

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tool.av.video.ad.AdSdk
import com.tool.av.video.main.HomeFragment
import com.tool.av.video.main.MineFragment
import com.tool.av.video.main.SkillFragment
import com.umeng.commonsdk.UMConfigure

class MainActivity : BaseActivity() {

    /**
     * Index order matches the menu: 0, 1, 2 for menu1, menu2, menu3.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()
    /**
     * Position in mFragments of the visible fragment, starting at the home tab.
     */
    private var lastIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initBottomNavigation()
        initData()
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "huawei添加水印", UMConfigure.DEVICE_TYPE_PHONE, null)
        AdSdk.getInstance().showNewInter(this@MainActivity)
    }

    private fun initData() {
        // Drop fragments restored by the system so they don't overlap the new ones
        if (supportFragmentManager.fragments.size > 0) {
            for (fragment in supportFragmentManager.fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        mFragments.clear()
        mFragments.add(HomeFragment())
        mFragments.add(SkillFragment())
        mFragments.add(MineFragment())
        // lastIndex is still 0, so the same fragment is hidden and then shown in one transaction,
        // leaving it visible.
        setFragmentPosition(0)
    }

    override fun onBackPressed() {
        showInterstitialAdWhenExit()
    }

    private fun showInterstitialAdWhenExit() {
        AdSdk.getInstance().showInterAd(this@MainActivity)
        val builder = AlertDialog.Builder(this@MainActivity)
        builder.setTitle("温馨提示")
        builder.setMessage("确定要退出么？")
        builder.setCancelable(true)
        builder.setPositiveButton("是的") { dialog, which -> ActivityCompat.finishAfterTransition(this@MainActivity) }
        builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }

        builder.show()
    }

    private fun initBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.nav_bar).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu1 -> {
                    setFragmentPosition(0)
                }
                R.id.menu2 -> {
                    setFragmentPosition(1)
                }
                R.id.menu3 -> {
                    setFragmentPosition(2)
                }
            }
            // Returning true marks the tapped item as selected, even for ids not matched above.
            true
        }
    }

    /**
     * Each fragment is added only on first use, so its views survive later tab switches. For
     * example, going from 0 to 2 hides Home, adds and shows Mine, and sets lastIndex to 2.
     */
    private fun setFragmentPosition(position: Int) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        val targetFragment: Fragment = mFragments[position]
        val currentFragment: Fragment = mFragments[lastIndex]//当前显示的fragment
        lastIndex = position
        transaction.hide(currentFragment)
        if (!targetFragment.isAdded()) {
            supportFragmentManager.beginTransaction().remove(targetFragment)
                .commit()
            transaction.add(R.id.fragment_content, targetFragment)
        }
        transaction.show(targetFragment)
        transaction.commitAllowingStateLoss()
    }


    /**
     * Setting selectedItemId runs the listener above, so the highlight and the fragment stay in
     * sync. Values outside 0..2 do nothing.
     */
    fun selectTab(tab: Int) {
        when (tab) {
            0 -> findViewById<BottomNavigationView>(R.id.nav_bar).selectedItemId = R.id.menu1
            1 -> findViewById<BottomNavigationView>(R.id.nav_bar).selectedItemId = R.id.menu2
            2 -> findViewById<BottomNavigationView>(R.id.nav_bar).selectedItemId = R.id.menu3
        }
    }
}
