/*
 * Adapts a mutable list of goals into rows that show the goal text above a collapsible nested list
 * of its links, built with GoalURLRecyclerAdapter. Each row starts collapsed, and its chevron
 * toggles between the collapsed state and either the link list or a no-links message.
 * updateRecyclerView is the only way to remove a goal: it notifies RecyclerView and then tells the
 * EmptyGoalsListener whether any goals remain.
 */
package com.syvalio.enableapp.goals.goalListItemDetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.EmptyGoalsListener
import com.syvalio.enableapp.helpers.Goal

class GoalsListItemDetailRecycler(private var resource: MutableList<Goal>, private val context: Context, private val emptyGoalsListener: EmptyGoalsListener) : RecyclerView.Adapter<GoalsListItemDetailRecycler.GoalsListItemDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalsListItemDetailViewHolder {
        return GoalsListItemDetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_goals_list_item_detail, parent, false))
    }

    override fun onBindViewHolder(holder: GoalsListItemDetailRecycler.GoalsListItemDetailViewHolder, position: Int) {
        // A new link adapter and layout manager are made on every bind, and the row starts
        // collapsed, so a recycled row always shows this goal's links.
        val currentGoalItem = resource[position]
        val goalURLRecyclerAdapter = GoalURLRecyclerAdapter(currentGoalItem.urls)

        holder.goalItem.text = currentGoalItem.text

        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        holder.goalsURLRecyclers.apply {
            adapter = goalURLRecyclerAdapter
            layoutManager = linearLayoutManager
        }
        holder.goalsURLRecyclers.visibility = View.GONE
        holder.dividerLine.visibility = View.GONE
        holder.noLinksAvailable.visibility = View.GONE

        // The divider's visibility serves as the expanded flag, so a click on an open row hides
        // all three views. A click on a closed row shows the divider and then either the links or,
        // for a goal with zero urls, only the no-links text. The listener captures this bind's
        // goal and is replaced on each rebind.
        holder.collapseChevron.setOnClickListener {
            if (holder.dividerLine.visibility == View.VISIBLE) {
                holder.goalsURLRecyclers.visibility = View.GONE
                holder.dividerLine.visibility = View.GONE
                holder.noLinksAvailable.visibility = View.GONE
            } else {
                holder.dividerLine.visibility = View.VISIBLE

                if (currentGoalItem.urls.isEmpty()) {
                    holder.noLinksAvailable.visibility = View.VISIBLE
                    holder.goalsURLRecyclers.visibility = View.GONE
                } else {
                    holder.noLinksAvailable.visibility = View.GONE
                    holder.goalsURLRecyclers.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return resource.size
    }

     /**
      * Precondition: position is in 0 until size, or removeAt throws IndexOutOfBoundsException.
      * Removing the only remaining goal leaves size 0, which calls notifyEmptyGoals(true) and
      * hides the list.
      */
     fun updateRecyclerView(position: Int) {
        resource.removeAt(position)
        notifyItemRemoved(position)

        if(resource.isEmpty()) {
            emptyGoalsListener.notifyEmptyGoals(true)
        } else {
            emptyGoalsListener.notifyEmptyGoals(false)
        }
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them without searching
     * the layout again.
     */
    class GoalsListItemDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val goalItem: TextView = view.findViewById(R.id.goal_item)
        val goalsURLRecyclers: RecyclerView = view.findViewById(R.id.url_recyclers)
        val collapseChevron: ImageButton = view.findViewById(R.id.collapseChevron)
        val dividerLine: View = view.findViewById(R.id.dividerLine)
        val noLinksAvailable: View = view.findViewById(R.id.noLinksAvailableText)
    }
}
