/*
 * Shows the outcome of the Barthel, wellbeing and stroke assessments and stores it for later
 * visits. On view creation, getResults picks a result set: the activity-scoped view model's values
 * come first, then the copies in shared preferences, and otherwise an empty-state layout is shown.
 * setResults parses the stroke answers as a JSON array, turns them into coloured risk factors in
 * processStrokeResults, and picks bell and heart images from the numeric scores. It then calls
 * saveTestResults, so every set it displays is written back under the same keys getResults reads.
 * Click handling sends the user to the goals graph or back through the activity.
 */
package com.syvalio.enableapp.assessment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.syvalio.enableapp.R
import com.syvalio.enableapp.assessment.adapters.StrokeRiskFactorsRecyclerAdapter
import com.syvalio.enableapp.helpers.AlcoholQuestion_4
import com.syvalio.enableapp.helpers.BloodPressure_8
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.DiabetesQuestion_10
import com.syvalio.enableapp.helpers.FruitsVegetablesQuestion_5
import com.syvalio.enableapp.helpers.HeartDiseaseQuestion_11
import com.syvalio.enableapp.helpers.HelperFunctions
import com.syvalio.enableapp.helpers.MiniStrokeQuestion_14
import com.syvalio.enableapp.helpers.MotherFatherHistoryQuestion_7
import com.syvalio.enableapp.helpers.PhysicalActivityQuestion_6
import com.syvalio.enableapp.helpers.SickleCellQuestion_12
import com.syvalio.enableapp.helpers.SmokerQuestion_3
import com.syvalio.enableapp.helpers.StrokeAssessmentAnswer
import com.syvalio.enableapp.helpers.StrokeColor
import com.syvalio.enableapp.helpers.StrokeRiskFactor
import com.syvalio.enableapp.helpers.WeightQuestion_2
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.main.MainViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AssessmentResultsFragment : Fragment(), View.OnClickListener, DeviceBackPressed {
    /**
     * Koin's sharedViewModel scopes this to the host activity, so the result LiveData values set
     * by other screens of that activity can be read here.
     */
    private val viewModel: MainViewModel by sharedViewModel()
    private val logTag = "AssessmentResultsFragment"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        getResults()
        setUpOnClickListeners()
    }

    private fun getResults() {
        //get the results directly after the test is taken
        val strokeResult = viewModel.strokeResultString.value ?: ""
        // Missing scores default to 14 for wellbeing and 0 for Barthel, and both defaults fall
        // into the red image ranges in setResults.
        val wellBeingResultInt = viewModel.wellbeingResultScore.value ?: 14
        val wellBeingResult = viewModel.wellbeingResultString.value ?: ""
        val barthelResult = viewModel.barthelResultString.value ?: ""
        val barthelResultInt = viewModel.barthelResultScore.value ?: 0

        //get saved results
        val sharedPref =
            requireContext().getSharedPreferences(
                "enableAppSharedPrefs",
                Context.MODE_PRIVATE
            )
        // These keys and the two below match those written by saveTestResults, which lets an
        // earlier result be shown after the view model has been cleared.
        val barthelResultShared = sharedPref.getString("barthelResult", "") ?: ""
        val wellBeingResultShared = sharedPref.getString("wellBeingResult", "") ?: ""
        val strokeResultShared = sharedPref.getString("strokeResult", "") ?: ""

        val barthelResultIntShared = sharedPref.getInt("barthelResultNumber", 0)
        val wellBeingResultIntShared = sharedPref.getInt("wellBeingResultNumber", 14)

        // A set is used only if all three strings are non-empty, so a partial fresh set falls
        // through to the saved one rather than being mixed with it.
        if (barthelResult.isNotEmpty() && wellBeingResult.isNotEmpty() && strokeResult.isNotEmpty()
        ) {
            requireView().findViewById<NestedScrollView>(R.id.results_scroll_view).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.empty_assessment_layout).visibility =
                View.GONE

            // The numbers go along with the strings from the same source, so images and text
            // always come from one set.
            setResults(
                barthelResult,
                wellBeingResult,
                strokeResult,
                barthelResultInt,
                wellBeingResultInt
            )
        } else if (barthelResultShared.isNotEmpty() && wellBeingResultShared.isNotEmpty() && strokeResultShared.isNotEmpty()
        ) {
            requireView().findViewById<NestedScrollView>(R.id.results_scroll_view).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.empty_assessment_layout).visibility =
                View.GONE

            setResults(
                barthelResultShared,
                wellBeingResultShared,
                strokeResultShared,
                barthelResultIntShared,
                wellBeingResultIntShared
            )
        } else {
            // With neither a complete fresh set nor a complete saved set, only the
            // empty-assessment layout is visible and setResults is not called.
            requireView().findViewById<NestedScrollView>(R.id.results_scroll_view).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.empty_assessment_layout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Fills the stroke, Barthel and wellbeing sections from one result set and then saves that
     * set, even when it was just read from preferences.
     */
    private fun setResults(
        barthelResultString: String,
        wellbeingResultString: String,
        strokeResultString: String,
        barthelResultNumber: Int,
        wellbeingResultNumber: Int
    ) {
        // The elvis fallback covers a null parse result, which leaves an empty array and so no
        // risk factors.
        val strokeAnswers: Array<StrokeAssessmentAnswer> =
            Gson().fromJson(
                strokeResultString,
                Array<StrokeAssessmentAnswer>::class.java
            ) ?: arrayOf()

        var riskFactors: List<StrokeRiskFactor> = emptyList()
        // Any exception in processStrokeResults, such as a ClassCastException from an answer of an
        // unexpected type, drops the whole list: riskFactors keeps its empty value and the empty
        // message is shown.
        try {
            riskFactors = processStrokeResults(strokeAnswers)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (riskFactors.isEmpty()) {
            requireView().findViewById<TextView>(R.id.empty_stroke_risk_factors).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.stroke_risk_factor_recycler).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.empty_stroke_risk_factors).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.stroke_risk_factor_recycler).visibility =
                View.VISIBLE
            setUpStrokeRiskFactorsView(riskFactors)
        }

        requireView().findViewById<TextView>(R.id.barthel_explanation).text = barthelResultString
        requireView().findViewById<TextView>(R.id.wellbeing_explanation).text = wellbeingResultString

        //set barthel
        if (barthelResultNumber in 0..10) {
            //pass red bell image
            setImage(R.drawable.reb_bell, requireView().findViewById(R.id.barthel_image))
        } else if (barthelResultNumber in 11..15) {
            //pass yellow bell image
            setImage(R.drawable.yellow_bell, requireView().findViewById(R.id.barthel_image))
        } else if (barthelResultNumber in 16..20) {
            //pass green bell image
            setImage(R.drawable.green_bell, requireView().findViewById(R.id.barthel_image))
        }

        //set wellbeing
        if (wellbeingResultNumber in 0..40) {
            //pass red wellbeing image
            setImage(R.drawable.red_heart, requireView().findViewById(R.id.wellbeing_image))
        } else if (wellbeingResultNumber in 41..44) {
            //pass yellow wellbeing image
            setImage(R.drawable.yellow_heart, requireView().findViewById(R.id.wellbeing_image))
        } else if (wellbeingResultNumber in 45..70) {
            //pass green wellbeing image
            setImage(R.drawable.green_heart, requireView().findViewById(R.id.wellbeing_image))
        }
        saveTestResults(
            barthelResultString,
            barthelResultNumber,
            wellbeingResultString,
            wellbeingResultNumber,
            strokeResultString
        )
    }

    private fun setImage(image: Int, imageView: ImageView) {
        // Drawables are loaded through AppCompatDrawableManager with the fragment's context, which
        // requires the fragment to be attached when this runs.
        imageView.setImageDrawable(
            AppCompatDrawableManager.get().getDrawable(
                requireContext(),
                image
            )
        )
    }

    private fun setUpOnClickListeners() {
        requireView().findViewById<TextView>(R.id.set_goals_btn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.takeTestBtn).setOnClickListener(this)
    }

    /**
     * Each branch looks the button up again and compares its id, so a click from a view other than
     * these two buttons does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<TextView>(R.id.set_goals_btn).id -> {
                viewModel.apply {
                    // The flag is set before navigating so the goals screen can see from the
                    // shared view model that it was opened from results.
                    isNavFromResultsToSetGoals.value = true
                }
                (activity as MainActivity).goToNavGraph(R.id.nav_goals)
            }

            requireView().findViewById<TextView>(R.id.takeTestBtn).id -> {
                // The take-test button does not start a test directly; it hands control to the
                // activity's back handling.
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * Builds a new adapter for each call and lays the list out vertically, replacing any adapter
     * the recycler had before.
     */
    private fun setUpStrokeRiskFactorsView(strokeRiskFactors: List<StrokeRiskFactor>) {
        val adapter = StrokeRiskFactorsRecyclerAdapter(strokeRiskFactors, requireContext())
        val layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.stroke_risk_factor_recycler).apply {
            this.adapter = adapter
            this.layoutManager = layoutManager
        }
    }

    private fun saveTestResults(
        barthelResultString: String,
        barthelResultInt: Int,
        wellBeingResultString: String,
        wellBeingResultInt: Int,
        strokeResultString: String
    ) {
        // Strings and ints are stored under the same five keys getResults reads back.
        val helperFunctions = HelperFunctions()
        helperFunctions.apply {
            saveStringSharedPrefs("barthelResult", barthelResultString)
            saveStringSharedPrefs("strokeResult", strokeResultString)
            saveStringSharedPrefs("wellBeingResult", wellBeingResultString)
            saveIntSharedPrefs("barthelResultNumber", barthelResultInt)
            saveIntSharedPrefs("wellBeingResultNumber", wellBeingResultInt)
        }
    }

    /**
     * Maps answers to risk factors by their position in the array, not by any field, so the array
     * order must match the question constants. Each non-list answer is cast to Double and
     * truncated with toInt, so an answer of another type throws out of this method.
     */
    private fun processStrokeResults(strokeAnswers: Array<StrokeAssessmentAnswer>): List<StrokeRiskFactor> {
        val list = mutableListOf<StrokeRiskFactor>()
        strokeAnswers.forEachIndexed { index, strokeAnswer ->
            when (index) {
                WeightQuestion_2 -> {
                    // Both comparisons are inclusive, so 2.0 and 3.0 add the red overweight factor
                    // and 1.0 or 4.0 do not.
                    if ((strokeAnswer.answer as Double).toInt() <= 3 && strokeAnswer.answer.toInt() >= 2) {
                        list.add(StrokeRiskFactor(getString(R.string.overweight), StrokeColor.Red))
                    }
                }

                // Several labels are an HTML anchor wrapped around the string resource, and the
                // anchor markup is part of the stored text.
                SmokerQuestion_3 -> {
                    if ((strokeAnswer.answer as Double).toInt() == 0) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.gov.uk/government/publications/health-matters-stopping-smoking-what-works/health-matters-stopping-smoking-what-works'>${getString(
                                    R.string.smoker
                                )}</a>", StrokeColor.Red
                            )
                        )
                    }
                }

                AlcoholQuestion_4 -> {
                    if ((strokeAnswer.answer as Double).toInt() == 0) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.aa.org/'>${getString(R.string.too_much_alcohol)}</a>",
                                StrokeColor.Yellow
                            )
                        )
                    }
                }

                FruitsVegetablesQuestion_5 -> {
                    // Unlike the other checks, this one adds the factor for every answer except 3,
                    // so 0, 1 and 2 all count.
                    if ((strokeAnswer.answer as Double).toInt() != 3) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.nutrition.org.uk/healthyliving/healthydiet/healthybalanceddiet.html'>${getString(
                                    R.string.eating_fruit
                                )}</a>", StrokeColor.Yellow
                            )
                        )
                    }
                }

                PhysicalActivityQuestion_6 -> {
                    if ((strokeAnswer.answer as Double).toInt() == 1) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.parkrun.org.uk/'>${getString(R.string.not_enough_exercise)}</a>",
                                StrokeColor.Yellow
                            )
                        )
                    }
                }

                MotherFatherHistoryQuestion_7 -> {
                    // Any non-empty list answer counts as a family history, whatever its entries
                    // are.
                    if ((strokeAnswer.answer as ArrayList<*>).isNotEmpty()) {
                        list.add(
                            StrokeRiskFactor(
                                getString(R.string.family_history),
                                StrokeColor.Yellow
                            )
                        )
                    }
                }

                BloodPressure_8 -> {
                    // This branch has its own try so a malformed reading skips only this factor.
                    // For example "abc" throws NumberFormatException and is caught here, while the
                    // other answers are still processed.
                    try {
                        val bloodPressure = (strokeAnswer.answer as String)
                        if (bloodPressure.isNotBlank()) {
                            // Only the part before the first slash is compared, and the limit is
                            // strict: "150/90" adds the factor, and "140/95" does not.
                            if (bloodPressure.split("/")[0].toInt() > 140) {
                                list.add(
                                    StrokeRiskFactor(
                                        "<a href='https://bihsoc.org/'>${getString(R.string.high_blood_pressure)}</a>",
                                        StrokeColor.Yellow
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                DiabetesQuestion_10 -> {
                    if ((strokeAnswer.answer as Double).toInt() == 0) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.diabetes.org.uk/'>${getString(R.string.diabetes)}</a>",
                                StrokeColor.Yellow
                            )
                        )
                    }
                }

                HeartDiseaseQuestion_11 -> {
                    // The list entries are joined with no separator, so a list holding only blank
                    // strings counts as no heart disease.
                    val answers = (strokeAnswer.answer as List<*>).joinToString("")
                    if (answers.isNotBlank()) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.bhf.org.uk/'>${getString(R.string.heart_disease)}</a>",
                                StrokeColor.Red
                            )
                        )
                    }
                }

                SickleCellQuestion_12 -> {
                    if ((strokeAnswer.answer as Double).toInt() == 0) {
                        list.add(
                            StrokeRiskFactor(
                                "<a href='https://www.sicklecellsociety.org/'>${getString(R.string.sickle_cell)}</a>",
                                StrokeColor.Yellow
                            )
                        )
                    }
                }

                MiniStrokeQuestion_14 -> {
                    if ((strokeAnswer.answer as Double).toInt() == 0) {
                        list.add(
                            StrokeRiskFactor(
                                getString(R.string.previous_stroke),
                                StrokeColor.Red
                            )
                        )
                    }
                }
            }
        }
        // sortBy is stable and orders enum values by their declaration order, so factors of the
        // same colour keep their question order.
        if (list.size > 1) {
            list.sortBy { it.color }
        }
        return list
    }

    /**
     * This always returns false for the DeviceBackPressed contract.
     */
    override fun onBackPressed(): Boolean = false
}
