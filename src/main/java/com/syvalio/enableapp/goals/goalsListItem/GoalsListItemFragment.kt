/*
 * Shows the goals of the goal type selected in the shared MainViewModel as a vertical list sorted
 * by text. Once the view exists, each non-null currentGoalsType emission is stored in
 * currentGoalTypes, fills the title and empty-state text, and rebuilds the adapter.
 * goalsListCallingFragment decides the content: from YourGoalsFragment only added goals are
 * listed, with an empty-state image and text when there are none; from anywhere else every goal of
 * the type is listed. The adapter reports taps back through GoalsListItemClickListener: a goal tap
 * opens the detail screen, and an add tap passes a list to MainActivity for a database update.
 */
package com.syvalio.enableapp.goals.goalsListItem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.Goal
import com.syvalio.enableapp.helpers.GoalTypes
import com.syvalio.enableapp.helpers.GoalsListCallingFragment
import com.syvalio.enableapp.helpers.GoalsListItemClickListener
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GoalsListItemFragment : Fragment(), GoalsListItemClickListener, View.OnClickListener,
    DeviceBackPressed {

    /**
     * The view model is shared with the activity, so currentGoalsType, goalsListCallingFragment
     * and currentGoals hold values set by other screens.
     */
    private val viewModel: MainViewModel by sharedViewModel()

    lateinit var goalsAdapter: GoalsListItemRecyclerAdapter

    /**
     * This is assigned in the observer before setUpGoalsRecycler builds the adapter, so adapter
     * callbacks that read it always find it set.
     */
    lateinit var currentGoalTypes: GoalTypes

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_goals_list_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs here rather than in onCreateView because both steps call requireView() and the
        // observer needs viewLifecycleOwner.
        setUpObservers()
        setUpOnClickListeners()
    }

    private fun setUpObservers() {
        // LiveData redelivers its latest value when the view lifecycle starts, so coming back to
        // this screen rebuilds the list from the current type.
        viewModel.currentGoalsType.observe(viewLifecycleOwner, Observer {
            it?.let {
                currentGoalTypes = it
                requireView().findViewById<TextView>(R.id.title).setText(it.name)
                requireView().findViewById<TextView>(R.id.empty_goals_text)
                    .setText("You have no ${it.name} goals.")
                setUpGoalsRecycler()
            }
        })
    }

    override fun onGoalsListItemClicked(goal: Goal) {
        // The tapped goal is wrapped in a one-element list and stored before navigating, so the
        // detail screen can read it from the shared view model.
        viewModel.goalsListItemDetailViewResource.value = listOf(goal)
        findNavController().navigate(GoalsListItemFragmentDirections.actionGoalsListItemFragmentToGoalsListItemDetailFragment())
    }

    /**
     * goals is the adapter's list, which is sorted and possibly filtered to added goals, and
     * position is an index into that list.
     */
    override fun addGoalsClicked(goals: List<Goal>, position: Int) {
        val currentFragment =
            viewModel.goalsListCallingFragment.value
        val activity = activity as MainActivity
        // From YourGoalsFragment the adapter list holds only added goals, so the type's not-added
        // goals are appended to the list built from it. For example, with goals A (added), B
        // (added) and C, the list holds A and B, and C is appended before the update.
        if (currentFragment == GoalsListCallingFragment.YourGoalsFragment) {
            activity.updateGoalInDatabase(
                activity.getNewResourceToUpdateDb(
                    goals,
                    position
                )
                    .apply {
                        addAll(currentGoalTypes.goals.filter { !it.added })
                    })
        } else {
            activity.updateGoalInDatabase(activity.getNewResourceToUpdateDb(goals, position))
        }
    }

    private fun setUpOnClickListeners() {
        requireView().findViewById<ImageButton>(R.id.backBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each clicked view's id is compared with the back button's id, so only the back button
        // triggers an action.
        when (v?.id) {
            requireView().findViewById<ImageButton>(R.id.backBtn).id -> {
                requireActivity().onBackPressed()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        //Condition that will ensure that when you go to add goals screen, and the current goals types list is 0,
        //Then you can pop up from this goals list fragment to goals fragment

        val currentGoalsTypeFilter: List<GoalTypes> =
            viewModel.currentGoals.value?.types?.filter { currentGoalType ->
                currentGoalType.added
            } ?: emptyList()

        val currentFragment =
            viewModel.goalsListCallingFragment.value

        // The screen navigates explicitly to the goals screen only when no goal type in
        // currentGoals is marked added and the list was opened from YourGoalsFragment. A null
        // currentGoals or null types counts as empty.
        if (currentGoalsTypeFilter.isEmpty() && currentFragment == GoalsListCallingFragment.YourGoalsFragment) {
            findNavController().navigate(GoalsListItemFragmentDirections.actionGoalsListItemFragmentToGoalsFragment())
        }
        // This returns false on every path, including after the navigation above.
        return false
    }

    private fun setUpGoalsRecycler() {
        val currentList: MutableList<Goal> =
            if (viewModel.goalsListCallingFragment.value == GoalsListCallingFragment.YourGoalsFragment) {

                // A filtered copy, so sorting below leaves the type's own goals untouched; so does
                // the else branch's copy of the whole list.
                currentGoalTypes.goals.filter { goal ->
                    goal.added
                }.toMutableList().also {
                    // Only this branch toggles the empty-state views. The else branch leaves them
                    // as the layout or an earlier run set them.
                    if (it.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.goals_list_item_recycler).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.empty_goals_image).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.empty_goals_text).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.goals_list_item_recycler).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.empty_goals_image).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.empty_goals_text).visibility =
                            View.GONE
                    }
                }
            } else {
                currentGoalTypes.goals.toMutableList()
            }

        // The sort is by text, so the positions later passed to addGoalsClicked index this sorted
        // list and not the type's own goal order.
        if (currentList.count() > 1) {
            currentList.sortBy {
                it.text
            }
        }

        // Each emission creates a new adapter over the freshly built list instead of updating the
        // old one.
        goalsAdapter = GoalsListItemRecyclerAdapter(currentList, requireContext(), this)

        val linearLayoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.goals_list_item_recycler).apply {
            adapter = goalsAdapter
            layoutManager = linearLayoutManager
        }
    }
}
