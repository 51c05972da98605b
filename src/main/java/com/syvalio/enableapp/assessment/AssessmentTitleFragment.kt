/*
 * Shows the name and explanation of the next assessment as a title screen before its questions. On
 * view creation, setAssessment reads the three done flags of the activity-shared MainViewModel and
 * writes the chosen list entry and a matching helper object into it. The observer then renders
 * that entry. Continue goes to the question screen, and back defers to the activity.
 */
package com.syvalio.enableapp.assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.BarthelAssessment
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.StrokeAssessment
import com.syvalio.enableapp.helpers.WellbeingAssessment
import com.syvalio.enableapp.main.MainViewModel
import kotlinx.android.synthetic.main.fragment_test_title.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AssessmentTitleFragment : Fragment(),
    View.OnClickListener,
    DeviceBackPressed {

    /**
     * Scoped to the activity, so it holds the assessment list that HomeFragment stored.
     */
    private val viewModel: MainViewModel by sharedViewModel()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_test_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the observer attaches, so the observer's first delivery is the assessment
        // chosen here rather than an older value.
        setAssessment()
        setUpObservers()
        setUpOnClickListeners()
    }

    private fun setUpOnClickListeners() {
        requireView().continueBtn.setOnClickListener(this)
        requireView().backBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().continueBtn.id -> findNavController().navigate(
                AssessmentTitleFragmentDirections.actionTestTitleFragmentToQuestionFragment())
            requireView().backBtn.id -> requireActivity().onBackPressed()
        }
    }

    private fun setUpObservers() {
        viewModel.assessmentLiveData.observe(viewLifecycleOwner, Observer { currentAssessment ->
            requireView().assessmentName.text = currentAssessment.name
            requireView().assessmentExplanation.text = currentAssessment.explanation

            // The back button is only shown on the first assessment's title
            if (currentAssessment.name != (viewModel.assessmentsLiveData.value?.get(0)?.name ?: "")) {
                requireView().backBtn.visibility = View.GONE
            } else {
                requireView().backBtn.visibility = View.VISIBLE
            }
        })
    }

    /**
     * No flags done selects entry 0 with StrokeAssessment, and stroke done selects entry 1. Stroke
     * and Barthel done selects entry 2, and all three done restarts at entry 0. Any other
     * combination, such as Barthel done without stroke, matches no branch and leaves both view
     * model values unchanged.
     */
    private fun setAssessment() {
        // A flag that has never been set counts as not done.
        val strokeAssessmentDone: Boolean = viewModel.strokeAssessmentDone.value ?: false
        val barthelAssessmentDone: Boolean = viewModel.barthelAssessmentDone.value ?: false
        val wellbeingAssessmentDone: Boolean = viewModel.wellbeingAssessmentDone.value ?: false


        if (!strokeAssessmentDone && !barthelAssessmentDone && !wellbeingAssessmentDone) {
            // If the list is null, null is stored here; indexes 1 and 2 below need at least three
            // entries.
            viewModel.assessmentLiveData.value= viewModel.assessmentsLiveData.value?.get(0)
            viewModel.currentAssessment.value = StrokeAssessment()
        } else if (strokeAssessmentDone && !barthelAssessmentDone && !wellbeingAssessmentDone) {
            viewModel.assessmentLiveData.value= viewModel.assessmentsLiveData.value?.get(1)
            viewModel.currentAssessment.value = BarthelAssessment()
        } else if (strokeAssessmentDone && barthelAssessmentDone && !wellbeingAssessmentDone) {
            viewModel.assessmentLiveData.value= viewModel.assessmentsLiveData.value?.get(2)
            viewModel.currentAssessment.value = WellbeingAssessment()
        } else if (strokeAssessmentDone && barthelAssessmentDone && wellbeingAssessmentDone) {
            viewModel.assessmentLiveData.value= viewModel.assessmentsLiveData.value?.get(0)
            viewModel.currentAssessment.value = StrokeAssessment()
        }
    }

    override fun onBackPressed(): Boolean 
        = false
}
