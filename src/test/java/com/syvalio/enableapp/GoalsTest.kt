/*
 * Drives the goals tab under Robolectric, picking goals through the group, type and goal lists. It
 * checks both the screens and the goal store that the view model exposes as goalsFromDB. Writes to
 * the store finish after the click, so tests wait with TestSupport.idleUntil on a condition of the
 * stored goals rather than a plain idle. Every test starts on the goals tab once five groups are
 * loaded, and ends with TestSupport.reset.
 */
package com.syvalio.enableapp

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.convertDbGoalsToGoals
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** Jobs 9 to 11: the goals store, setting new goals and the user's goals. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class GoalsTest {
    private lateinit var activity: MainActivity
    private val viewModel get() = activity.getViewModel<MainViewModel>()

    @Before
    fun setUp() {
        activity = TestSupport.launchMain().get()
        activity.goToNavGraph(R.id.nav_goals)
        // Keeps the store's LiveData active, so that it follows every write.
        viewModel.goalsFromDB.observeForever { }
        // The seeded store holds five groups, and tests index them by position; position 2 is the
        // healthy lifestyle group.
        TestSupport.idleUntil { viewModel.goalsFromDB.value?.size == 5 }
    }

    @After
    fun tearDown() = TestSupport.reset()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The !! throws when the row at that position is not laid out.
     */
    private fun row(recycler: Int, position: Int): View =
        activity.findViewById<RecyclerView>(recycler).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Reads one text view from every row, in adapter order.
     */
    private fun rowTexts(recycler: Int, id: Int) = activity.findViewById<RecyclerView>(recycler).let { list ->
        (0 until list.adapter!!.itemCount).map { row(recycler, it).findViewById<TextView>(id).text.toString() }
    }

    private fun click(view: View) {
        view.performClick()
        TestSupport.idle()
    }

    /**
     * Converts each stored row to Goals so it can be compared with the asset and read through its
     * types and goals.
     */
    private fun storedGoals() = viewModel.goalsFromDB.value!!.map { convertDbGoalsToGoals(it) }

    /** Goals tab → Set goals → the healthy lifestyle group → its exercise type → Add on the walking goal. */
    private fun addWalkingGoal() {
        click(activity.findViewById(R.id.createGoalsBtn))
        click(row(R.id.goals_recycler, 2))
        click(row(R.id.goals_list_recycler, 1))
        click(row(R.id.goals_list_item_recycler, 1).findViewById(R.id.add_goal))
        TestSupport.idleUntil { storedGoals()[2].added }
    }

    @Test
    fun addsAGoalThroughTheGridAndFindsItUnderYourGoals() {
        assertTrue(visible(R.id.empty_goals_text))
        assertEquals(activity.getString(R.string.set_goals), text(R.id.createGoalsBtn))
        click(activity.findViewById(R.id.createGoalsBtn))
        assertEquals(listOf("Daily activities", "Self care", "Healthy lifestyle", "Volunteer", "Socialise"),
            rowTexts(R.id.goals_recycler, R.id.goal_title))
        click(row(R.id.goals_recycler, 2))
        assertEquals("Healthy lifestyle", text(R.id.title))
        click(row(R.id.goals_list_recycler, 1))
        assertEquals(listOf("Do gentle stretches in the morning", "Walk for 10 minutes every day"),
            rowTexts(R.id.goals_list_item_recycler, R.id.goal_item))
        click(row(R.id.goals_list_item_recycler, 1).findViewById(R.id.add_goal))
        TestSupport.idleUntil { storedGoals()[2].added }
        // Each goal's button shows whether it is added.
        assertEquals(listOf("Add", "Added"), rowTexts(R.id.goals_list_item_recycler, R.id.add_goal))

        // Three Backs return from the goal list, through the type list and the group grid, to the
        // goals tab's start.
        repeat(3) { activity.onBackPressed(); TestSupport.idle() }
        TestSupport.idle()
        assertFalse(visible(R.id.empty_goals_text))
        assertEquals(listOf("Healthy lifestyle"), rowTexts(R.id.your_goals_recycler, R.id.name))
        assertEquals(R.drawable.healthy_lifestyle_image,
            shadowOf(row(R.id.your_goals_recycler, 0).findViewById<ImageView>(R.id.image).drawable).createdFromResId)
        click(row(R.id.your_goals_recycler, 0))
        // Under your goals, only the types with an added goal are listed.
        assertEquals(listOf("Exercise"), rowTexts(R.id.goals_list_recycler, R.id.goal_item))
        click(row(R.id.goals_list_recycler, 0))
        assertEquals(listOf("Walk for 10 minutes every day"), rowTexts(R.id.goals_list_item_detail_recycler, R.id.goal_item))
        // The chevron opens the goal's links.
        click(row(R.id.goals_list_item_detail_recycler, 0).findViewById(R.id.collapseChevron))
        assertEquals(listOf("https://www.nhs.uk/live-well/exercise/walking-for-health/"),
            rowTexts(R.id.url_recyclers, R.id.link))
    }

    @Test
    fun aNewDatabaseIsSeededWithTheGoalsAsset() {
        val asset = activity.assets.open("goals.json").bufferedReader().use { it.readText() }
        // The store's first contents equal the asset parsed with Gson.
        assertEquals(Gson().fromJson(asset, Array<Goals>::class.java).toList(), storedGoals())
    }

    @Test
    fun addedRollsUpToTheTypeAndGroupAndBackWhenTheLastGoalIsUnAdded() {
        addWalkingGoal()
        val exercise = storedGoals()[2].types[1]
        // Adding one goal marks its type and group added, while the other type stays unadded.
        assertTrue(exercise.added && exercise.goals.single { it.added }.text == "Walk for 10 minutes every day")
        assertFalse(storedGoals()[2].types[0].added)

        // A second click on the same button un-adds the goal. Because it was the group's only
        // added goal, the type and group are cleared too.
        click(row(R.id.goals_list_item_recycler, 1).findViewById(R.id.add_goal))
        TestSupport.idleUntil { !storedGoals()[2].added }
        assertFalse(storedGoals()[2].types[1].added)
        assertEquals(listOf("Add", "Add"), rowTexts(R.id.goals_list_item_recycler, R.id.add_goal))
    }

    /** Opens the user's own walking goal: Goals tab → the group → its type → the goal's detail. */
    private fun openOwnWalkingGoal() {
        addWalkingGoal()
        repeat(3) { activity.onBackPressed(); TestSupport.idle() }
        click(row(R.id.your_goals_recycler, 0))
        click(row(R.id.goals_list_recycler, 0))
    }

    @Test
    fun swipingAGoalAwayUnAddsIt() {
        openOwnWalkingGoal()
        val recycler = activity.findViewById<RecyclerView>(R.id.goals_list_item_detail_recycler)
        val row = row(R.id.goals_list_item_detail_recycler, 0)
        // Uses the row's mid-height so the touches land on it.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        // Drags from x 10 to the full width plus 10, at tenths 0, 1, 5 and 10, with events 10 ms
        // apart. On a 400 px wide list the moves go to 50, 210 and 410.
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 1, MotionEvent.ACTION_MOVE to 5,
            MotionEvent.ACTION_MOVE to 10, MotionEvent.ACTION_UP to 10).forEachIndexed { i, (action, tenth) ->
            recycler.dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * i, action, 10f + recycler.width * tenth / 10f, y, 0))
        }
        TestSupport.idleUntil { !storedGoals()[2].added }
        assertTrue(storedGoals()[2].types.flatMap { it.goals }.none { it.added })
        assertEquals(0, recycler.adapter!!.itemCount)
        assertTrue(visible(R.id.empty_goals_text))
    }

    @Test
    fun theMenuRemovesAWholeGroup() {
        addWalkingGoal()
        // Adds the group's other goal too, so removing the group has two goals to clear.
        click(row(R.id.goals_list_item_recycler, 0).findViewById(R.id.add_goal))
        repeat(3) { activity.onBackPressed(); TestSupport.idle() }
        click(row(R.id.your_goals_recycler, 0).findViewById(R.id.three_dots))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly, because the menu item is not clicked on screen.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.remove_goal))
        TestSupport.idleUntil { !storedGoals()[2].added }
        // Removing the group clears every type and goal flag in it.
        assertTrue(storedGoals()[2].types.none { type -> type.added || type.goals.any { it.added } })
        assertTrue(visible(R.id.empty_goals_text))
        assertEquals(activity.getString(R.string.set_goals), text(R.id.createGoalsBtn))
    }
}
