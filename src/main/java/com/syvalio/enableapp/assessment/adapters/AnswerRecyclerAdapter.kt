/*
 * Shows a list of CheckedAnswer items as rows, each with a text and a check image, in one of two
 * layouts chosen for the whole list by viewType. A value of 1 gives the singular-selection layout
 * with the check and uncheck images. Any other value gives the multiple-selection layout with the
 * check2 and uncheck2 images. onCreateViewHolder and onBindViewHolder both test the same viewType
 * property, so the holder built by one is the type the other casts to. Taps are passed to the
 * AnswerClickListener. The adapter never changes isChecked itself, so new check states appear only
 * after the list is updated, for example through refreshAdapter.
 */
package com.syvalio.enableapp.assessment.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.AnswerClickListener
import com.syvalio.enableapp.helpers.CheckedAnswer

//adapter for the answer lists
class AnswerRecyclerAdapter(val context : Context, var resource : MutableList<CheckedAnswer>, var viewType : Int, private val answerClickListener: AnswerClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType argument from RecyclerView is ignored in favor of the viewType property.
        // Since getItemViewType is not overridden, every row gets the same layout.
        return if (this.viewType == 1) {
            //this is 1 answer from multiple question, so singular selection type
            val singularSelectionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_singular_selection, parent, false)
            SingularCheckViewHolder(
                singularSelectionView
            )
        } else {
            //this is multiple answer from multiple questions, so multiple selection type
            val multipleSelectionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_multiple_selection, parent, false)
            MultipleCheckViewHolder(
                multipleSelectionView
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Here viewType is the property. It is a var, so it must not change after holders exist,
        // or the cast below would throw a ClassCastException on a holder of the other type.
        if (viewType != 1){
            //multiple type check
            val viewHolder = holder as MultipleCheckViewHolder
            viewHolder.textView.text = resource[position].text

            // isChecked alone picks the image. True shows check2 and false shows uncheck2, while
            // the singular branch below uses check and uncheck.
            when (this.resource[position].isChecked) {
                true -> {
                    val vectorDrawableCompat : Drawable = AppCompatDrawableManager.get().getDrawable(
                        context, R.drawable.check2
                    )
                    viewHolder.checkBox.setImageDrawable(vectorDrawableCompat)
                }
                else -> {
                    val vectorDrawableCompat : Drawable = AppCompatDrawableManager.get().getDrawable(
                        context, R.drawable.uncheck2
                    )
                    viewHolder.checkBox.setImageDrawable(vectorDrawableCompat)
                }
            }
            // The row and the image button send the same call, with the bound position, the whole
            // list and viewType, so a tap anywhere on the row acts like a tap on the check image.
            viewHolder.answerItemLayout.setOnClickListener {
                answerClickListener.onAnswerClicked(position, resource, viewType)
            }

            viewHolder.checkBox.setOnClickListener {
                answerClickListener.onAnswerClicked(position, resource, viewType)
            }
        }else{
            //singular type check
            val viewHolder = holder as SingularCheckViewHolder
            viewHolder.textView.text = resource[position].text

            when (this.resource[position].isChecked) {
                true -> {
                    val vectorDrawableCompat : Drawable = AppCompatDrawableManager.get().getDrawable(
                        context, R.drawable.check
                    )
                    viewHolder.checkBox.setImageDrawable(vectorDrawableCompat)
                }
                else -> {
                    val vectorDrawableCompat : Drawable = AppCompatDrawableManager.get().getDrawable(
                        context, R.drawable.uncheck
                    )
                    viewHolder.checkBox.setImageDrawable(vectorDrawableCompat)
                }
            }
            viewHolder.answerItemLayout.setOnClickListener {
                answerClickListener.onAnswerClicked(position, resource, viewType)
            }

            viewHolder.checkBox.setOnClickListener {
                answerClickListener.onAnswerClicked(position, resource, viewType)
            }
        }
    }

    override fun getItemCount(): Int {
        return resource.size
    }

    //function to refresh the adapter
    fun refreshAdapter(newResource : List<CheckedAnswer>){
        // Clearing and refilling in place keeps the same list object that the listener receives as
        // resource, so any reference it holds stays current. notifyDataSetChanged then rebinds
        // every visible row with the new check states.
        resource.clear()
        resource.addAll(newResource)
        notifyDataSetChanged()
    }

    //viewholder for multiple check layout views items
    class MultipleCheckViewHolder(view : View) : RecyclerView.ViewHolder(view){
        /**
         * All three ids must exist in the layout. A missing view makes findViewById return null,
         * and assigning that to these non-null properties throws when the holder is created.
         */
        val textView : TextView = view.findViewById(R.id.text)
        val checkBox : ImageButton = view.findViewById(R.id.checkbox)
        val answerItemLayout : ConstraintLayout = view.findViewById(R.id.answer_item_layout)
    }
    //viewholder for single check layout views items
    class SingularCheckViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val textView : TextView = view.findViewById(R.id.text)
        val checkBox : ImageButton = view.findViewById(R.id.checkbox)
        val answerItemLayout : ConstraintLayout = view.findViewById(R.id.answer_item_layout)
    }
}
