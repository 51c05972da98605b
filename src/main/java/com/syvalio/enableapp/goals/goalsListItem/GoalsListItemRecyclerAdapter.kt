/*
 * Binds each Goal to a row that shows its text and an add or added label. The row also reports
 * taps to the GoalsListItemClickListener: a tap on the text passes the single goal, and a tap on
 * the label passes the whole list with the row's position.
 */
package com.syvalio.enableapp.goals.goalsListItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.Goal
import com.syvalio.enableapp.helpers.GoalsListItemClickListener

class GoalsListItemRecyclerAdapter(
    private var resource: List<Goal>,
    val context: Context,
    private val goalsListItemClickListener: GoalsListItemClickListener
) : RecyclerView.Adapter<GoalsListItemRecyclerAdapter.GoalsListItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalsListItemViewHolder {
        return GoalsListItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_goals_list_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: GoalsListItemViewHolder, position: Int) {
        // get throws for an out-of-range index, and RecyclerView only asks for positions below
        // getItemCount, which is resource.size.
        val dataToBind = resource.get(position)
        holder.goalItemTextView.text = dataToBind.text
        holder.goalItemTextView.setOnClickListener {
            goalsListItemClickListener.onGoalsListItemClicked(dataToBind)
        }

        // Both branches set both the text and the background because holders are reused. A
        // recycled row therefore never keeps the label of the goal it showed before.
        if (dataToBind.added) {
            holder.addGoalTextView.text = context.getString(R.string.added)
            holder.addGoalTextView.background =
                AppCompatDrawableManager.get().getDrawable(context, R.drawable.bg_goal_added)
        } else {
            holder.addGoalTextView.text = context.getString(R.string.add_goal)
            holder.addGoalTextView.background =
                AppCompatDrawableManager.get().getDrawable(context, R.drawable.bg_add_goal)
        }
        holder.addGoalTextView.setOnClickListener {
            // The position is captured at bind time and paired with the full resource list, so the
            // listener indexes the same list this row was drawn from.
            goalsListItemClickListener.addGoalsClicked(resource, position)
        }
    }

    override fun getItemCount(): Int {
        return resource.size
    }


    /**
     * Both views are looked up once per holder, not on every bind.
     */
    class GoalsListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val goalItemTextView: TextView = view.findViewById(R.id.goal_item)
        val addGoalTextView: TextView = view.findViewById(R.id.add_goal)
    }
}
