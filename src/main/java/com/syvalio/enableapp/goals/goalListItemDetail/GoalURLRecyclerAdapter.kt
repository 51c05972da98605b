/*
 * Shows a read-only list of GoalURLItem entries as inflated view_goals_url rows, one row per item,
 * with the label set as plain text and the link parsed as HTML.
 */
package com.syvalio.enableapp.goals.goalListItemDetail

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.GoalURLItem

class GoalURLRecyclerAdapter(private val resource: List<GoalURLItem>) : RecyclerView.Adapter<GoalURLRecyclerAdapter.GoalsURLRecyclerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalURLRecyclerAdapter.GoalsURLRecyclerViewHolder {
        return GoalsURLRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_goals_url, parent, false))
    }

    override fun onBindViewHolder(holder: GoalURLRecyclerAdapter.GoalsURLRecyclerViewHolder, position: Int) {
        holder.linkText.text = resource[position].linkText
        // Legacy-mode HTML parsing turns anchor tags into link spans that the movement method
        // below responds to, while text without markup shows unchanged.
        holder.link.text = HtmlCompat.fromHtml(resource[position].link, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // makes the links in the HTML text clickable
        holder.link.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getItemCount(): Int {
       return resource.size
    }

    /**
     * Looks up both TextViews once per inflated row, so each bind only sets their text.
     */
    class GoalsURLRecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val linkText: TextView = view.findViewById(R.id.link_text)
        val link: TextView = view.findViewById(R.id.link)
    }
}
