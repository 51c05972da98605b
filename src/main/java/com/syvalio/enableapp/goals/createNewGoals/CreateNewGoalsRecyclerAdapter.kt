/*
 * Binds goals to grid cells, each showing the goal's name, an image and margins that depend on its
 * position, and reports taps back by index. The image is chosen by comparing the bound name with
 * the names at positions 0 to 4. Margins are set by column parity, with extra space above the
 * first row and below position 4.
 */
package com.syvalio.enableapp.goals.createNewGoals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.GoalsItemClickListener
import com.syvalio.enableapp.helpers.dpToPx

class CreateNewGoalsRecyclerAdapter(
    private val resource: List<Goals>,
    val context: Context, private val goalsItemClickListener: GoalsItemClickListener
) : RecyclerView.Adapter<CreateNewGoalsRecyclerAdapter.CreateNewGoalsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateNewGoalsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_create_your_goals, parent, false)
        return CreateNewGoalsViewHolder(view)
    }

    override fun onBindViewHolder(holder: CreateNewGoalsViewHolder, position: Int) {
        val goalName = resource[position].name
        holder.goalTitle.text = goalName
        handleImageSelection(goalName, holder)
        setViewMargins(position, holder)
        holder.goalLayout.setOnClickListener {
            // The listener receives the position captured at bind time.
            goalsItemClickListener.onGoalsItemClicked(position)
        }
    }

    override fun getItemCount(): Int = resource.size

    private fun setImage(drawable: Int, imageView: ImageView) {
        imageView.setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, drawable))
    }

    // The image is picked by matching the name against the goal at each list position
    private fun handleImageSelection(goalName: String, holder: CreateNewGoalsViewHolder) {
        when {
            // Names are compared in order, so with duplicate names the first matching index
            // decides; for example, a name equal to resource[2].name gets the healthy lifestyle
            // image. A name matching none of the five leaves the image view as it was.
            goalName == resource[0].name -> setImage(
                R.drawable.daily_activities_image,
                holder.goalImage
            )
            goalName == resource[1].name -> setImage(
                R.drawable.self_care_image,
                holder.goalImage
            )
            goalName == resource[2].name -> setImage(
                R.drawable.healthy_lifestyle_image,
                holder.goalImage
            )
            goalName == resource[3].name -> setImage(
                R.drawable.volunteer_image,
                holder.goalImage
            )
            goalName == resource[4].name -> setImage(
                R.drawable.socialise_image,
                holder.goalImage
            )
        }
    }

    private fun setViewMargins(position: Int, holder: CreateNewGoalsViewHolder) {
        // Parity picks the column: even positions get start 25 and end 5, and odd ones get the
        // reverse, so the wider gap sits on the outer side of each column.
        when(position % 2) {
            0 -> setMargins(25, 8, 5, 8, holder)
            1 -> setMargins(5, 8, 25, 8, holder)
        }

        // These cases run after the parity step and replace its margins: positions 0 and 1 get top
        // 20, and position 4 keeps its even-column sides but gets bottom 20. For example, position
        // 4 ends as (25, 8, 5, 20), while position 3 stays (5, 8, 25, 8).
        when(position) {
            0 -> setMargins(25, 20, 5, 8, holder)
            1 -> setMargins(5, 20, 25, 8, holder)
            4 -> setMargins(25, 8, 5, 20, holder)
        }

    }

    private fun setMargins(marginStart: Int, marginTop: Int, marginEnd: Int, marginBottom: Int,
        holder: CreateNewGoalsViewHolder) {

        // The item's params are cast to MarginLayoutParams and assigned back so the new margins
        // take effect; each value first goes through dpToPx with the adapter's context.
        val layoutParamsGoal = holder.goalLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParamsGoal.setMargins(
            marginStart.dpToPx(context), marginTop.dpToPx(context),
            marginEnd.dpToPx(context), marginBottom.dpToPx(context)
        )
        holder.goalLayout.layoutParams = layoutParamsGoal
    }

    /**
     * Looks up the title, image and clickable layout once per inflated view so that each bind
     * reuses them.
     */
    class CreateNewGoalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val goalTitle: TextView = view.findViewById(R.id.goal_title)
        val goalImage: ImageView = view.findViewById(R.id.goal_image)
        val goalLayout: ConstraintLayout = view.findViewById(R.id.goalLayout)
    }
}
