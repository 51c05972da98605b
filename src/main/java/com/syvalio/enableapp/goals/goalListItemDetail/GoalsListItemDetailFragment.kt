/*
 * Shows the goals of the selected goal type from the shared MainViewModel and lets the user delete
 * them by swiping when they arrive from YourGoalsFragment. onViewCreated wires the back button and
 * two observers: one list emission stores a mutable copy and builds a fresh adapter, and the
 * current goal type sets the title and empty-state text. A swipe sends a rebuilt goal list through
 * MainActivity to the database, then removes the same index from both the fragment's copy and the
 * adapter's copy. The fragment and the adapter both report emptiness through notifyEmptyGoals,
 * which swaps the list for the empty image and text.
 */
package com.syvalio.enableapp.goals.goalListItemDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.EmptyGoalsListener
import com.syvalio.enableapp.helpers.Goal
import com.syvalio.enableapp.helpers.GoalsListCallingFragment
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GoalsListItemDetailFragment : Fragment(), View.OnClickListener, DeviceBackPressed, EmptyGoalsListener {

    private val viewModel: MainViewModel by sharedViewModel()
    /**
     * Holds the fragment's own copy of the shown goals and is reset on every list emission. Swipes
     * remove from it at the same index as the adapter's separate copy, so the two lists must stay
     * in step.
     */
    lateinit var recyclerResource : MutableList<Goal>
    /**
     * Replaced by a new adapter on every list emission; it is lateinit, so onSwiped checks
     * isInitialized before using it.
     */
    lateinit var goalsListItemDetailAdapter: GoalsListItemDetailRecycler


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goals_list_item_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpOnClickListeners()
        setUpObservers()
    }

    private fun setUpOnClickListeners () {
        requireView().findViewById<ImageButton>(R.id.backBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The click is matched against the back button's id looked up from the current view,
            // so clicks from any other view do nothing.
            requireView().findViewById<ImageButton>(R.id.backBtn).id -> {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun setUpObservers() {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
        // and null emissions are skipped.
        viewModel.goalsListItemDetailViewResource.observe(viewLifecycleOwner, Observer { goalList ->
            goalList?.let {
                recyclerResource = goalList.toMutableList()
                setUpViewRecycler(goalList)
            }
        })

        viewModel.currentGoalsType.observe(viewLifecycleOwner, Observer { selectedGoalType ->
            selectedGoalType?.let {
                requireView().findViewById<TextView>(R.id.title).text = selectedGoalType.name
                // The message uses the type's name, so a type named "Health" gives "You have no
                // Health goals."
                requireView().findViewById<TextView>(R.id.empty_goals_text).text = "You have no ${selectedGoalType.name} goals."
            }
        })
    }


    /**
     * Sets the empty state first and then builds the adapter from a further copy of the list, so
     * adapter removals never touch the emitted list or recyclerResource.
     */
    private fun setUpViewRecycler(recyclerResource: List<Goal>) {
        if(recyclerResource.isEmpty()) {
            notifyEmptyGoals(true)
        } else {
            notifyEmptyGoals(false)
        }
        goalsListItemDetailAdapter = GoalsListItemDetailRecycler(recyclerResource.toMutableList(), requireContext(), this)
        val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        val goalsListItemDetailRecycler = requireView().findViewById<RecyclerView>(R.id.goals_list_item_detail_recycler)
        goalsListItemDetailRecycler.apply {
            layoutManager = linearLayoutManager
        }

        // if on the your goals fragment, this is the only time we can delete goals items
        if (viewModel.goalsListCallingFragment.value == GoalsListCallingFragment.YourGoalsFragment) {
            val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
            itemTouchHelper.attachToRecyclerView(goalsListItemDetailRecycler)
        }

        goalsListItemDetailRecycler.adapter = goalsListItemDetailAdapter
    }


    /**
     * Drag directions are 0 and swipe directions are left or right, so rows can only be swiped
     * away, and onMove never reorders anything.
     */
    private val itemTouchHelperCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // copy of the shown goals, all marked as added
                val resourceToUpdateDb = recyclerResource.map {
                    Goal(it.text, true, it.urls)
                }

                setGoalToUnaddedInDB(resourceToUpdateDb, viewHolder.adapterPosition)

                // Both removals use the same adapterPosition, which is read before
                // notifyItemRemoved can shift it.
                if (::goalsListItemDetailAdapter.isInitialized) {
                    recyclerResource.removeAt(viewHolder.adapterPosition)
                    goalsListItemDetailAdapter.updateRecyclerView(viewHolder.adapterPosition)
                }
            }
        }


    /**
     * Called by setUpViewRecycler on each emission and by the adapter after each removal; true
     * hides the list and shows the empty image and text, and false does the reverse.
     */
    override fun notifyEmptyGoals(isEmpty: Boolean) {
        if (isEmpty) {
            this.requireView().findViewById<RecyclerView>(R.id.goals_list_item_detail_recycler).visibility = View.GONE
            this.requireView().findViewById<ImageView>(R.id.empty_goals_image).visibility = View.VISIBLE
            this.requireView().findViewById<TextView>(R.id.empty_goals_text).visibility = View.VISIBLE
        } else {
            this.requireView().findViewById<RecyclerView>(R.id.goals_list_item_detail_recycler).visibility = View.VISIBLE
            this.requireView().findViewById<ImageView>(R.id.empty_goals_image).visibility = View.GONE
            this.requireView().findViewById<TextView>(R.id.empty_goals_text).visibility = View.GONE
        }
    }

    /**
     * The cast throws if the fragment is not attached to a MainActivity. Nothing is written unless
     * the caller is YourGoalsFragment and the current type and its goals are non-null; in that
     * case, the type's goals that are not added are appended to the list MainActivity returns
     * before it is saved.
     */
    private fun setGoalToUnaddedInDB(resource: List<Goal>, adapterPosition: Int) {
        val mainActivity = activity as MainActivity
        if (viewModel.goalsListCallingFragment.value == GoalsListCallingFragment.YourGoalsFragment) {
            val updatedResourceList: MutableList<Goal> = mainActivity.getNewResourceToUpdateDb(resource, adapterPosition)
            viewModel.currentGoalsType.value?.goals?.filter { goal -> !goal.added}?.let { newList ->
                updatedResourceList.addAll(newList)
                mainActivity.updateGoalInDatabase(updatedResourceList)
            }
        }
    }

    override fun onBackPressed() : Boolean {
        return false
    }
}
