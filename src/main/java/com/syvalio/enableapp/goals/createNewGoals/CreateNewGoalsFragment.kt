/*
 * Shows the stored goals as a two-column grid and opens the goals list for the one tapped. The
 * view model is shared with the activity. goalsFromDB feeds the grid, and currentGoals and
 * goalsListCallingFragment carry the choice to the next screen. The grid is first built from an
 * empty list, then rebuilt with a fresh adapter each time the observer receives rows.
 */
package com.syvalio.enableapp.goals.createNewGoals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.GoalsItemClickListener
import com.syvalio.enableapp.helpers.GoalsListCallingFragment
import com.syvalio.enableapp.helpers.convertDbGoalsToGoals
import com.syvalio.enableapp.main.MainViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CreateNewGoalsFragment : Fragment(), GoalsItemClickListener, View.OnClickListener,
    DeviceBackPressed {

    private val viewModel: MainViewModel by sharedViewModel()
    /**
     * Converted copy of the latest database rows; the adapter gets this same list, so tapped
     * positions index straight into it.
     */
    private var listOfGoals: List<Goals> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_new_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpGoalsRecycler()
        setUpOnClickListeners()
        setUpObservers()
    }

    override fun onGoalsItemClicked(index: Int) {
        // Both shared values are set before navigating so that the destination can read which goal
        // was picked and which screen opened it.
        viewModel.currentGoals.value = listOfGoals[index]
        viewModel.goalsListCallingFragment.value = GoalsListCallingFragment.CreateNewGoalsFragment
        val directions = CreateNewGoalsFragmentDirections.actionCreateNewGoalsFragmentToGoalsListFragment()
        findNavController().navigate(directions)
    }

    private fun setUpOnClickListeners() {
        requireView().findViewById<ImageButton>(R.id.backBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when {
            // Looks the back button up again and compares ids; clicks from any other view do
            // nothing.
            v?.id == requireView().findViewById<ImageButton>(R.id.backBtn).id -> {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun setUpObservers() {
        viewModel.goalsFromDB.observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored and keep the previous list.
            it?.let {
                listOfGoals = it.map {
                     convertDbGoalsToGoals(it)
                }
                setUpGoalsRecycler()
            }
        })
    }

    private fun setUpGoalsRecycler() {
        val goalsRecyclerAdapter = CreateNewGoalsRecyclerAdapter(
            listOfGoals, requireContext(), this
        )
        // Two columns, scrolling vertically, not reversed.
        val gridLayoutManager = GridLayoutManager(requireContext(), 2, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.goals_recycler).apply {
            adapter = goalsRecyclerAdapter
            layoutManager = gridLayoutManager
        }
    }

    override fun onBackPressed(): Boolean = false
}
