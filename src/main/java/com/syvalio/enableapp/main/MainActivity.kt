/*
 * Hosts three bottom navigation tabs, each with its own navigation graph, and keeps the LiveData
 * of the active NavController for up and back navigation. Back presses go first to the visible
 * fragment if it implements DeviceBackPressed. A back stack listener returns the goals tab to
 * goalsFragment when the view model flags arrival from results. The goal helpers copy a list with
 * one goal toggled, then write it back through the view model after recomputing the added flags.
 */
package com.syvalio.enableapp.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.Goal
import com.syvalio.enableapp.helpers.convertDbGoalsToGoals
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.setupWithNavController

class MainActivity : AppCompatActivity() {

    private val viewModel: MainViewModel by viewModel()
    /**
     * Stays null until setupBottomNavigationBar runs, so up navigation returns false and the back
     * stack pop is skipped before then.
     */
    private var currentNavController: LiveData<NavController>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation this is skipped and onRestoreInstanceState sets up the bar instead, after
        // saved state is restored, so setup runs once per creation.
        if (savedInstanceState == null) {
            setupBottomNavigationBar()
        }
        // Unlike the bar setup, this listener is registered on every creation.
        setUpResultsToSetGoalsNavigation()
    }

    private fun setUpResultsToSetGoalsNavigation() {
        supportFragmentManager.addOnBackStackChangedListener {
            val bottomNavBar = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
            if (bottomNavBar.selectedItemId == R.id.nav_goals) {
                // A null flag leaves everything unchanged. A true flag pops the goals graph back
                // to goalsFragment, keeping it. Any non-null flag is then reset to false, so the
                // pop happens once per flagged navigation.
                if (viewModel.isNavFromResultsToSetGoals.value != null) {
                    if (viewModel.isNavFromResultsToSetGoals.value!!) {
                        currentNavController?.value?.popBackStack(R.id.goalsFragment, false)
                    }
                    viewModel.isNavFromResultsToSetGoals.value = false
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState)
            setupBottomNavigationBar()
        }
    }

    private fun setupBottomNavigationBar() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)

        val navGraphIds = listOf(R.navigation.nav_home, R.navigation.nav_results, R.navigation.nav_goals)

        // Setup the bottom navigation view with a list of navigation graphs
        val controller = bottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.container,
            intent = intent
        )

        currentNavController = controller
    }

    override fun onBackPressed() {
        //Will call fragment back pressed before activity back pressed
        val currentFragmentNavHost = supportFragmentManager
            .findFragmentById(R.id.container) as? NavHostFragment
        // Treats the nav host's first child fragment as the visible one; it is null here unless it
        // implements DeviceBackPressed.
        val fragment = currentFragmentNavHost?.childFragmentManager?.fragments?.get(0) as? DeviceBackPressed
        // takeIf keeps only false. If the fragment reports false, super handles the back press. If
        // it reports true, the press counts as consumed.
        val didHandleBack: Boolean? = fragment?.onBackPressed()?.takeIf {
            !it
        }
        didHandleBack?.let {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return currentNavController?.value?.navigateUp() ?: false
    }

    fun goToNavGraph(menuId: Int) {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        bottomNavigationView.selectedItemId = menuId
    }

    fun getNewResourceToUpdateDb(
        goals: List<Goal>,
        position: Int
    ): MutableList<Goal> {
        // Builds new Goal objects for every entry, so the input list is left unchanged. For
        // [A(false), B(true)] with position 0, the result is [A(true), B(true)]. A position
        // outside the range gives an untoggled copy.
        val modifiedList = ArrayList<Goal>()
        for ((index, goal) in goals.withIndex()) {
            if (index == position) {
                val toggledGoal = Goal(goal.text, !goal.added, goal.urls)
                modifiedList.add(toggledGoal)
            } else {
                modifiedList.add(Goal(goal.text, goal.added, goal.urls))
            }
        }
        return modifiedList
    }

    fun updateGoalInDatabase(goalsToModify: List<Goal>) {
        val goalsList = viewModel.goalsFromDB.value?.map { convertDbGoalsToGoals(it) } ?: emptyList()
        // Requires a goals entry whose id matches currentGoals and a type whose name matches
        // currentGoalsType; [0] takes the first match.
        val selectedGoals = goalsList.filter { it.id == viewModel.currentGoals.value?.id }[0]
        val selectedGoalType = selectedGoals.types.filter { it.name == viewModel.currentGoalsType.value?.name }[0]
        selectedGoalType.goals = goalsToModify
        // Flags are recomputed from the bottom up. A type is added if any of its goals is added,
        // and the goals entry is added if any type is. Turning off a type's only added goal clears
        // that type's flag.
        selectedGoalType.added = selectedGoalType.goals.any { it.added }
        // The updated objects are published to the view model before they are persisted.
        viewModel.currentGoalsType.value = selectedGoalType
        selectedGoals.added = selectedGoals.types.any { it.added }
        viewModel.currentGoals.value = selectedGoals
        viewModel.updateGoalInDatabase(selectedGoals)
    }
}
