/*
 * Lists the goal types of the goal group that is currently selected, taking the group from the
 * shared view model's database goals and the source screen from goalsListCallingFragment.
 * onViewCreated registers observers, builds the recycler and wires the back button, but the
 * recycler is only built once callingFragment is known and is rebuilt each time goalsFromDB emits
 * a non-null list. When opened from YourGoalsFragment, only added types are listed and a tap opens
 * the detail screen; otherwise a tap opens the item screen. An empty list swaps the recycler for
 * the empty-state image and text.
 */
package com.syvalio.enableapp.goals.goalsList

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
import com.syvalio.enableapp.helpers.EmptyGoalsListener
import com.syvalio.enableapp.helpers.GoalTypes
import com.syvalio.enableapp.helpers.GoalsListCallingFragment
import com.syvalio.enableapp.helpers.GoalsListClickListener
import com.syvalio.enableapp.helpers.convertDbGoalsToGoals
import com.syvalio.enableapp.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GoalsListFragment : Fragment(), GoalsListClickListener, View.OnClickListener,
    DeviceBackPressed, EmptyGoalsListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_goals_list, container, false)
    }

    /**
     * Koin's sharedViewModel is scoped to the activity, so values set by earlier screens, such as
     * currentGoals and goalsListCallingFragment, are visible here.
     */
    private val viewModel: MainViewModel by sharedViewModel()
    /**
     * Starts empty and is replaced by the goalsFromDB observer, so a tap has nothing to match
     * until that observer has run.
     */
    private var goalsTypes: List<GoalTypes> = emptyList()
    /**
     * Set only by the goalsListCallingFragment observer, so each use first checks isInitialized.
     */
    private lateinit var callingFragment: GoalsListCallingFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpObservers()
        // The observers registered above have not fired yet, because LiveData delivers values only
        // once the view lifecycle is started, so on a fresh view this call builds nothing and the
        // goalsFromDB observer builds the list.
        setUpGoalsRecycler()
        setUpOnClickListeners()

    }

    override fun onGoalsListClicked(goal: String) {
        if (::callingFragment.isInitialized) {

            // The clicked name comes from an adapter built from goalsTypes, so it matches an
            // entry; if names repeat, the first match is used.
            val selectedGoalType = goalsTypes.filter {
                it.name == goal
            }[0]

            // Stored in the shared view model so the next screen can read the chosen type.
            viewModel.currentGoalsType.value = selectedGoalType

            if (callingFragment == GoalsListCallingFragment.YourGoalsFragment) {
                // clicked from YourGoals'
                // navigate to the goal item detail view

                val goalListItemDetailActiveGoalList = selectedGoalType.goals.filter {
                    // Comparing with true keeps only goals whose added flag is true, so false and
                    // null are both left out.
                    it.added == true
                }

                viewModel.goalsListItemDetailViewResource.value = goalListItemDetailActiveGoalList


                val direction =
                    GoalsListFragmentDirections.actionGoalsListFragmentToGoalsListItemDetailFragment()
                findNavController().navigate(direction)
            } else {
                // navigate to the goal item view
                val direction =
                    GoalsListFragmentDirections.actionGoalsListFragmentToGoalsListItemFragment()
                findNavController().navigate(direction)
            }

        }
    }

    private fun setUpObservers() {
        // observes the calling fragment
        viewModel.goalsListCallingFragment.observe(
            viewLifecycleOwner,
            Observer { fragmentName ->
                // sets the fragment name for reference
                // when user clicks onGoalsListClicked()
                callingFragment = fragmentName ?: GoalsListCallingFragment.YourGoalsFragment
            })

        viewModel.goalsFromDB.observe(viewLifecycleOwner, Observer { goalsFromDB ->
            if (goalsFromDB != null) {
                // Picks the group the user selected earlier; the first database group with a
                // matching id is used.
                val selectedGoalID = viewModel.currentGoals.value?.id
                val selectedGoals = goalsFromDB.filter { goal ->
                    goal.id == selectedGoalID
                }[0]

                val convertToGoalType = convertDbGoalsToGoals(selectedGoals)

                // Replacing goalsTypes here is what later taps are matched against.
                goalsTypes = convertToGoalType.types

                requireView().findViewById<TextView>(R.id.title).text =
                    convertToGoalType.name

                // For a group named "Fitness", this reads "You have no Fitness goals."; it is only
                // seen when the filtered list is empty.
                requireView().findViewById<TextView>(R.id.empty_goals_text).text =
                    "You have no ${convertToGoalType.name} goals."


                // Rebuilds the list, so that database changes show up while this screen is open.
                setUpGoalsRecycler()
            }
        })

    }

    private fun setUpOnClickListeners() {
        requireView().findViewById<ImageButton>(R.id.backBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Matches the clicked view against the back button's id; other views are ignored.
            requireView().findViewById<ImageButton>(R.id.backBtn).id -> {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun setUpGoalsRecycler() {
        if (::callingFragment.isInitialized) {
            val resource: List<GoalTypes> =
                if (callingFragment == GoalsListCallingFragment.YourGoalsFragment) {
                    // clicked from Your Goals fragment: only the added goal types
                    goalsTypes.filter {
                        // Only types flagged added are shown for Your Goals, so false and null are
                        // filtered out.
                        it.added == true
                    }

                } else {
                    goalsTypes
                }

            // Decides between the list and the empty state before the adapter is attached.
            notifyEmptyGoals(resource.isEmpty())


            // A new adapter is made on every rebuild instead of updating the old one.
            val adapter =
                GoalsListRecyclerAdapter(
                    resource,
                    requireContext(),
                    this
                )
            val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            requireView().findViewById<RecyclerView>(R.id.goals_list_recycler).apply {
                this.adapter = adapter
                this.layoutManager = layoutManager
            }

        }
    }

    override fun notifyEmptyGoals(isEmpty: Boolean) {
        if (isEmpty) {
            requireView().findViewById<RecyclerView>(R.id.goals_list_recycler).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.empty_goals_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.empty_goals_text).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.goals_list_recycler).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.empty_goals_image).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.empty_goals_text).visibility = View.GONE

        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }


}
