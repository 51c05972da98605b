/*
 * Shows each GoalTypes name in a row TextView and passes taps to the listener by name, which
 * GoalsListFragment then uses to look up the type. The list is passed in once, and the fragment
 * makes a new adapter for each new list.
 */
package com.syvalio.enableapp.goals.goalsList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.GoalTypes
import com.syvalio.enableapp.helpers.GoalsListClickListener

class GoalsListRecyclerAdapter(
    private val resource: List<GoalTypes>,
    val context: Context,
    private val goalsListClickListener: GoalsListClickListener
) : RecyclerView.Adapter<GoalsListRecyclerAdapter.GoalsListViewHolder>(){
    class GoalsListViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val goalItemTextView: TextView = view.findViewById(R.id.goal_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalsListViewHolder {
        return GoalsListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_goals_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: GoalsListViewHolder, position: Int) {
        val itemName = holder.goalItemTextView
        // Only the name is shown; other GoalTypes fields are not bound.
        itemName.text = resource[position].name
        itemName.setOnClickListener {
            // The position is captured when the row is bound; it stays valid because this adapter
            // never changes its list.
            goalsListClickListener.onGoalsListClicked(resource[position].name)
        }
    }

    override fun getItemCount(): Int {
        return resource.size
    }

}
