/*
 * Shows the user's chosen goals and lets them open or remove one, working through the shared
 * MainViewModel. Each emission of goalsFromDB is converted to Goals and kept in listOfGoals, but
 * only goals marked added are shown. If none are added, the empty-state views appear instead.
 * Removal takes two steps: the row's menu button first stores the goal id in goalToDeleteId, then
 * the popup's remove item reads that id, clears the added flags and passes the goal to
 * updateGoalInDatabase.
 */
package com.syvalio.enableapp.goals.yourGoalsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.DbGoals
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.GoalsItemClickListener
import com.syvalio.enableapp.helpers.GoalsListCallingFragment
import com.syvalio.enableapp.helpers.YourGoalsMenuItemClickListener
import com.syvalio.enableapp.helpers.convertDbGoalsToGoals
import com.syvalio.enableapp.main.MainViewModel
import kotlinx.android.synthetic.main.fragment_goals.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class YourGoalsFragment : Fragment(), View.OnClickListener, DeviceBackPressed, GoalsItemClickListener, PopupMenu.OnMenuItemClickListener, YourGoalsMenuItemClickListener {


    /**
     * Obtained with sharedViewModel, so the instance is scoped to the host activity and its
     * LiveData values are shared with the screens this fragment navigates to.
     */
    private val viewModel by sharedViewModel<MainViewModel>()
    /**
     * Holds every converted goal, added or not; the recycler shows only the added ones, while item
     * clicks and removal look ids up here.
     */
    private var listOfGoals = listOf<Goals>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goals, container, false)
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they start only once the view exists and stop
     * when it is destroyed, which the synthetic view references used below depend on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpObservers()
        setUpOnClickListeners()
    }

    /**
     * Sets up onClick listeners on this screen
     */
    private fun setUpOnClickListeners(){
        createGoalsBtn.setOnClickListener(this)
    }

    /**
     * Handles onClick events on this screen
     */
    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when(v?.id) {
            createGoalsBtn.id -> findNavController().navigate(YourGoalsFragmentDirections.actionGoalsFragmentToCreateNewGoalsFragment())
        }
    }

    /**
     * Sets up observer on all required livedata
     */
    private fun setUpObservers() {
        // Runs on each new list, including the current value when observation starts; a null list
        // leaves the screen unchanged.
        viewModel.goalsFromDB.observe(viewLifecycleOwner, object : Observer<List<DbGoals>> {
            override fun onChanged(list: List<DbGoals>?) {
                list?.let {
                    listOfGoals = it.map { convertDbGoalsToGoals(it) }
                    setUpGoalsRecycler()
                }


            }
        })
    }

    /**
     * Sets up recycler with user's goals
     */
    private fun setUpGoalsRecycler() {
        // Only goals with added set are shown. For example, if five goals are loaded and two are
        // added, the adapter gets just those two; with none added, the empty-state views appear
        // instead.
        val filteredList = listOfGoals.filter{it.added}
        if (filteredList.isEmpty()){
            handleEmptyGoalsViewVisibility(true)
        }else{
            handleEmptyGoalsViewVisibility(false)
            // The fragment itself is passed as the item click, popup menu and menu-button
            // listener, so every row event comes back to the methods below; a new adapter and
            // layout manager are built on each update.
            val yourGoalsRecyclerAdapter = YourGoalsRecyclerAdapter(filteredList, requireContext(), this, this, this)
            val layManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            your_goals_recycler.apply {
                adapter = yourGoalsRecyclerAdapter
                layoutManager = layManager
            }
        }
    }

    /**
     * Switches between the goals list and the empty state views
     */
    private fun handleEmptyGoalsViewVisibility(isRecyclerEmpty: Boolean){
        if (isRecyclerEmpty){
            your_goals_recycler.visibility = View.GONE
            empty_goals_image.visibility = View.VISIBLE
            empty_goals_text.visibility = View.VISIBLE
            createGoalsBtn.text = getString(R.string.set_goals)
        }else{
            your_goals_recycler.visibility = View.VISIBLE
            empty_goals_image.visibility = View.GONE
            empty_goals_text.visibility = View.GONE
            createGoalsBtn.text = getString(R.string.set_new_goals)
        }
    }

    override fun onGoalsItemClicked(id: Int) {
        // Takes the first goal with this id, so the id must be in listOfGoals or indexing [0]
        // throws. The calling-fragment value is set before navigating so it is already in the view
        // model when the next screen opens.
        viewModel.currentGoals.value = listOfGoals.filter { it.id==id }[0]
        viewModel.goalsListCallingFragment.value = GoalsListCallingFragment.YourGoalsFragment
        findNavController().navigate(YourGoalsFragmentDirections.actionGoalsFragmentToGoalsListFragment())

    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Called by the popup built in the adapter; only remove_goal is handled, and other items
     * return false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.remove_goal -> {removeGoal(); return true}
        }
        return false
    }

    /**
     * Called by the adapter when a row's menu button is tapped, before the popup is shown, so
     * goalToDeleteId already names that row when onMenuItemClick runs.
     */
    override fun menuItemClicked(id: Int) {
        viewModel.goalToDeleteId.value = id
    }

    /**
     * Removes selected goal from user's goals
     */
    private fun removeGoal() {
        // Returns without change if no id was stored; otherwise the id must match a goal in
        // listOfGoals or [0] throws.
        val currentGoal = viewModel.goalToDeleteId.value?: return
        val userGoals = listOfGoals.filter{it.id==currentGoal}[0]
        // Clears added at all three levels (the goal, each of its types and each goal inside those
        // types) so the whole entry counts as removed.
        userGoals.added = false
        for (type in userGoals.types){
            type.added = false
            for (goal in type.goals){
                goal.added = false
            }
        }
        // The cleared goal is passed whole to the view model; the list on screen changes only when
        // goalsFromDB emits again.
        viewModel.updateGoalInDatabase(userGoals)
    }


}
