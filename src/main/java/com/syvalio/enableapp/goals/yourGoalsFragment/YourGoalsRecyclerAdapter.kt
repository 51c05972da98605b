/*
 * Binds the added goals handed over by the fragment to rows showing a name, an image and a menu
 * button. Each bind wires two actions to the goal's id: tapping the row reports it to the item
 * click listener. Tapping the menu button first reports the id to the menu listener, then opens a
 * popup whose selection goes to the separate PopupMenu listener. The list is fixed at
 * construction, so new data needs a new adapter.
 */
package com.syvalio.enableapp.goals.yourGoalsFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.GoalsItemClickListener
import com.syvalio.enableapp.helpers.YourGoalsMenuItemClickListener

class YourGoalsRecyclerAdapter (private val resource: List<Goals>, val context: Context, private val goalsItemClickListener: GoalsItemClickListener,
                                private val menuItemClickListener: PopupMenu.OnMenuItemClickListener,
                                private val yourGoalsMenuItemClickListener: YourGoalsMenuItemClickListener):
        RecyclerView.Adapter<YourGoalsRecyclerAdapter.YourGoalsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YourGoalsViewHolder {
        return YourGoalsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_your_goals_item, parent, false))
    }

    override fun onBindViewHolder(holder: YourGoalsViewHolder, position: Int) {
        // Position indexes the list given at construction, and getItemCount reports that list's
        // size, so every bound position is in range.
        val dbGoals = resource[position]
        holder.nameTextView.text = dbGoals.name

        // The image is chosen by the goal's id, so it stays with its goal in the filtered list.
        when(dbGoals.id){
            // Ids outside 1 to 5 match no branch, so no image is set for them here.
            1->setGoalImage(R.drawable.daily_activities_image, holder.image)
            2->setGoalImage(R.drawable.self_care_image, holder.image)
            3->setGoalImage(R.drawable.healthy_lifestyle_image, holder.image)
            4->setGoalImage(R.drawable.volunteer_image, holder.image)
            5->setGoalImage(R.drawable.socialise_image, holder.image)
        }

        // Listeners are set again on every bind, replacing those left from the goal a recycled
        // holder showed before, so taps report the goal now bound.
        holder.layout.setOnClickListener{goalsItemClickListener.onGoalsItemClicked(dbGoals.id)}
        holder.menu.setOnClickListener {
            // The id is reported before the popup appears because onMenuItemClick later relies on
            // it, since the popup's own callback carries only the menu item.
            yourGoalsMenuItemClickListener.menuItemClicked(dbGoals.id)
            val menu: PopupMenu = PopupMenu(context, holder.menu)
            menu.setOnMenuItemClickListener(menuItemClickListener)
            menu.inflate(R.menu.remove_goal_menu)
            menu.show()
        }
    }

    override fun getItemCount(): Int {
        return resource.size
    }


    private fun setGoalImage(image: Int, imageView: ImageView){
        // AppCompatDrawableManager resolves the drawable resource id against the adapter's
        // context.
        imageView.setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, image))
    }

    /**
     * Looks up the four row views once when the holder is created, so each bind reuses them
     * instead of searching the layout again.
     */
    class YourGoalsViewHolder(view: View): RecyclerView.ViewHolder(view){
        val nameTextView: TextView = view.findViewById(R.id.name)
        val image: ImageView = view.findViewById(R.id.image)
        val layout: ConstraintLayout = view.findViewById(R.id.goal_layout)
        val menu: ImageButton = view.findViewById(R.id.three_dots)
    }
}
