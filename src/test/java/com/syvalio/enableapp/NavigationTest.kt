/*
 * Checks the tab behaviour that setupWithNavController gives the main activity under Robolectric.
 * This covers per-tab back stacks, Up, device Back to the first tab, the jump from Results to Set
 * goals, and surviving an activity recreation. Tests switch tabs by setting the
 * BottomNavigationView's selectedItemId, which fires its item listener. They read the selected
 * tab's destination from the primary navigation fragment.
 */
package com.syvalio.enableapp

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syvalio.enableapp.helpers.barthelResult_
import com.syvalio.enableapp.helpers.strokeResult_
import com.syvalio.enableapp.helpers.wellBeingResult_
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.main.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Job 12: the bottom navigation's tabs with their own back stacks, Up and device Back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class NavigationTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time, because recreate replaces the activity.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        controller = TestSupport.launchMain()
    }

    @After
    fun tearDown() = TestSupport.reset()

    private fun selectTab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = id
        TestSupport.idle()
    }

    private fun selectedTab() = activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId

    /** The current destination of the selected tab. */
    private fun destination() = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment)
        .navController.currentDestination!!.id

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /** Goals tab → Set goals → the first group: two screens deep. */
    private fun goTwoDeepOnGoals() {
        selectTab(R.id.nav_goals)
        // The Set goals screen needs the store's five groups loaded first.
        TestSupport.idleUntil { activity.getViewModel<MainViewModel>().goalsFromDB.value?.size == 5 }
        click(R.id.createGoalsBtn)
        activity.findViewById<RecyclerView>(R.id.goals_recycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSupport.idle()
        assertEquals(R.id.goalsListFragment, destination())
    }

    @Test
    fun eachTabKeepsItsOwnBackStack() {
        assertEquals(R.id.beginTestFragment, destination())
        selectTab(R.id.nav_results)
        assertEquals(R.id.resultsFragment, destination())
        goTwoDeepOnGoals()
        selectTab(R.id.nav_home)
        assertEquals(R.id.beginTestFragment, destination())
        selectTab(R.id.nav_goals)
        assertEquals(R.id.goalsListFragment, destination())

        activity.onBackPressed()
        TestSupport.idle()
        // Back pops within the goals tab.
        assertEquals(R.id.createNewGoalsFragment, destination())
        assertTrue(activity.onSupportNavigateUp())
        TestSupport.idle()
        // Up from the group grid reaches the goals tab's start.
        assertEquals(R.id.goalsFragment, destination())
        activity.onBackPressed()
        TestSupport.idle()
        // Back at the goals tab's start pops the fragment back stack to the first tab, and the
        // back stack listener then selects home.
        assertEquals(R.id.nav_home, selectedTab())
    }

    @Test
    fun setGoalsOnResultsPopsTheGoalsTabToItsListOnce() {
        // Stores results so the results tab shows its content and its set goals button; commit
        // writes them before the screen reads them.
        TestSupport.prefs.edit().putString(strokeResult_, "[]").putString(barthelResult_, "B")
            .putString(wellBeingResult_, "W").commit()
        goTwoDeepOnGoals()
        selectTab(R.id.nav_results)
        click(R.id.set_goals_btn)
        assertEquals(R.id.nav_goals, selectedTab())
        // The goals tab opens at its list screen, not at the two-deep screen left earlier.
        assertEquals(R.id.goalsFragment, destination())
        assertFalse(activity.getViewModel<MainViewModel>().isNavFromResultsToSetGoals.value!!)

        goTwoDeepOnGoals()
        selectTab(R.id.nav_home)
        selectTab(R.id.nav_goals)
        // With the flag cleared, switching tabs again keeps the goals tab two deep.
        assertEquals(R.id.goalsListFragment, destination())
    }

    @Test
    fun tabsKeepWorkingAfterRecreation() {
        goTwoDeepOnGoals()
        // Recreation keeps the selected tab, and each tab's host is found again by its tag.
        controller.recreate()
        TestSupport.idle()
        assertEquals(R.id.nav_goals, selectedTab())
        assertEquals(R.id.goalsListFragment, destination())
        selectTab(R.id.nav_home)
        assertEquals(R.id.beginTestFragment, destination())
        selectTab(R.id.nav_goals)
        assertEquals(R.id.goalsListFragment, destination())
    }
}
