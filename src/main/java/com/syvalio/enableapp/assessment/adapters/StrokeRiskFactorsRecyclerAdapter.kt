/*
 * Shows a fixed list of StrokeRiskFactor items, each as HTML-formatted text with clickable links
 * beside a circle image. The list is given once through the constructor and cannot be replaced, so
 * the item count is set by that list. Binding parses each item's text as HTML and picks the circle
 * drawable from its StrokeColor. Yellow and Red each get their own image, and every other color
 * leaves the image view as it is.
 */
package com.syvalio.enableapp.assessment.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.StrokeColor
import com.syvalio.enableapp.helpers.StrokeRiskFactor

//adaptor for stroke risk factors recycler views
class StrokeRiskFactorsRecyclerAdapter(private val resource: List<StrokeRiskFactor>, val context: Context) :
    RecyclerView.Adapter<StrokeRiskFactorsRecyclerAdapter.StrokeRiskFactorViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StrokeRiskFactorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_stroke_risk_factor, parent, false)
        return StrokeRiskFactorViewHolder(view)
    }

    override fun onBindViewHolder(holder: StrokeRiskFactorViewHolder, position: Int) {
        val riskFactor : StrokeRiskFactor = resource[position]

        // FROM_HTML_MODE_LEGACY separates block elements such as paragraphs with blank lines, and
        // anchor tags become URL spans.
        holder.riskFactorTextView.text = HtmlCompat.fromHtml(riskFactor.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Without LinkMovementMethod the URL spans would still be displayed, but tapping them
        // would not open the link.
        holder.riskFactorTextView.movementMethod = LinkMovementMethod.getInstance()

        //set color according to the riskfactor color
        when (riskFactor.color) {
            StrokeColor.Yellow  ->{
                // The drawable is looked up through AppCompat on every bind, so the color always
                // follows the current item's StrokeColor.
                val vectorDrawableCompat : Drawable = AppCompatDrawableManager.get().getDrawable(
                    context, R.drawable.yellow_circle
                )
                holder.circleImageView.setImageDrawable(vectorDrawableCompat)
            }
            StrokeColor.Red  ->{
                val vectorDrawableCompat : Drawable = AppCompatDrawableManager.get().getDrawable(
                    context, R.drawable.red_circle
                )
                holder.circleImageView.setImageDrawable(vectorDrawableCompat)
            }
            else ->{
                //other colors keep the default image
            }
        }
    }

    override fun getItemCount(): Int {
        return resource.size
    }

    /**
     * Both ids must be present in view_item_stroke_risk_factor, because a missing view makes the
     * non-null property assignment throw when the holder is created.
     */
    class StrokeRiskFactorViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val riskFactorTextView : TextView = view.findViewById(R.id.risk_factor)
        val circleImageView : ImageView = view.findViewById(R.id.circle_image_view)
    }
}
