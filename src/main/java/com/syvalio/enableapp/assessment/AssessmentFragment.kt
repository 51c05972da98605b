/*
 * Runs a question-by-question flow through three questionnaires: stroke, Barthel and well-being.
 * Their answers and current position live in a MainViewModel shared with the activity. Setting
 * currentAssessment triggers an observer that looks up the matching question, and the question
 * observer then rebuilds the views for that question type and restores any saved answer and the
 * Next button state. Pressing Next stores each answer twice, as an indexed typed answer used for
 * restoring and scoring and as a question/answer text pair used for saving, then advances the
 * number. Finishing a section marks progress and leaves through the activity back path; finishing
 * well-being scores the answers, publishes the results, saves to Firestore and resets the answer
 * lists.
 */
package com.syvalio.enableapp.assessment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.syvalio.enableapp.R
import com.syvalio.enableapp.assessment.adapters.AnswerRecyclerAdapter
import com.syvalio.enableapp.helpers.Answer
import com.syvalio.enableapp.helpers.AnswerClickListener
import com.syvalio.enableapp.helpers.BarthelAssessment
import com.syvalio.enableapp.helpers.BarthelAssessmentAnswer
import com.syvalio.enableapp.helpers.BloodPressure_8
import com.syvalio.enableapp.helpers.CheckedAnswer
import com.syvalio.enableapp.helpers.CurrentAssessment
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.helpers.FireStoreBarthelAssessment
import com.syvalio.enableapp.helpers.FireStoreStrokeAssessment
import com.syvalio.enableapp.helpers.FireStoreWellbeingAssessment
import com.syvalio.enableapp.helpers.HeartDiseaseQuestion_11
import com.syvalio.enableapp.helpers.MotherFatherHistoryQuestion_7
import com.syvalio.enableapp.helpers.Question
import com.syvalio.enableapp.helpers.StrokeAssessment
import com.syvalio.enableapp.helpers.StrokeAssessmentAnswer
import com.syvalio.enableapp.helpers.TypeOfExercises_6a
import com.syvalio.enableapp.helpers.WellBeingAssessmentAnswer
import com.syvalio.enableapp.helpers.WellbeingAssessment
import com.syvalio.enableapp.helpers.barthelAssessmentAnswerSize_
import com.syvalio.enableapp.helpers.dismissKeyboard
import com.syvalio.enableapp.helpers.strokeAssessmentAnswerSize_
import com.syvalio.enableapp.helpers.wellbeingAssessmentAnswerSize_
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.main.MainViewModel

import kotlinx.android.synthetic.main.fragment_question.*

import org.jetbrains.anko.alert
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The fragment is its own click listener for the navigation and heart-disease controls, its own
 * device back handler and the answer adapter's callback, so all three routes share the flags and
 * the view model below.
 */
class AssessmentFragment: Fragment(), View.OnClickListener, DeviceBackPressed, AnswerClickListener {

    /**
     * Shared with the activity through Koin, so the answers, the current position and the result
     * values outlive this fragment and are visible to other screens using the same view model.
     */
    private val assessmentViewModel by sharedViewModel<MainViewModel>()

    private val logTag = "AssessmentFragment"

    /**
     * Set only by the Yes button of the cancel dialog; it makes onBackPressed clear the done flags
     * and answers and let the back press through.
     */
    private var isCancellingAssessment = false
    /**
     * True only after a forward step from the last question of a section, so the back press issued
     * by moveToNextAssessmentSection is passed on instead of being turned into a step back.
     */
    private var isMovingToNextAssessment = false

    /**
     * Rebuilt by layOutQuestionView for every type 1 to 3 question; types 4 and 5 never create it,
     * which is why onAnswerClicked checks isInitialized.
     */
    private lateinit var answerAdapter: AnswerRecyclerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    /**
     * The synthetic view references only exist once the layout is inflated, and the observers are
     * tied to the view lifecycle, so both are set up here rather than in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpViewListeners()
        setUpObservers()
    }

    private fun setUpViewListeners(){
        nextBtn.setOnClickListener(this)
        backBtn.setOnClickListener(this)
        heart_disease_layout.setOnClickListener(this)
        heart_disease_checkbox.setOnClickListener(this)
        redText.setOnClickListener(this)
        // One watcher serves both text fields; it only changes whether Next is enabled.
        enterNumber.addTextChangedListener(emptyTextChangedListener)
        other_heart_diseases.addTextChangedListener(emptyTextChangedListener)
    }

    override fun onClick(v: View?) {

        when(v?.id){

            nextBtn.id ->{

                // Hides the keyboard before leaving a question whose text field may still have
                // focus.
                requireActivity().dismissKeyboard()

                handleAssessmentProgression(true)

            }

            backBtn.id -> {

                requireActivity().dismissKeyboard()

                handleAssessmentProgression(false)

            }

            heart_disease_checkbox.id, heart_disease_layout.id -> {

                val heartDiseaseCheckedVariable = assessmentViewModel.heartDiseaseChecked

                // An unset value toggles to unchecked
                heartDiseaseCheckedVariable.value = !(heartDiseaseCheckedVariable.value ?: true)

                // Redraws the box and recomputes Next from the value just set; the false fallback
                // is not reached because the line above always stores a non-null value.
                setHeartDiseaseCheckBox(heartDiseaseCheckedVariable.value ?: false)

            }

            // The red text is a shortcut answer whose label is set per view type in
            // layOutQuestionView; it clears the input for the current question and then submits it
            // through Next.
            redText.id -> {

                // Falls back to a stroke assessment at number 0 when nothing is set; only stroke
                // questions get red-text handling below.
                val currentQuestion = assessmentViewModel.currentAssessment.value ?: StrokeAssessment()

                val currentNumber = assessmentViewModel.currentAssessment.value?.currentNumber ?: 0

                if (currentQuestion is StrokeAssessment){

                    when(currentNumber){
                        MotherFatherHistoryQuestion_7 -> {

                            val strokeAnswerVariable = assessmentViewModel.strokeAnswerLiveData.value

                            if (strokeAnswerVariable != null){

                                // Keeps the stored answer value but marks it unanswered, so the
                                // redraw on the next line finds no saved selection and shows every
                                // option unticked.
                                strokeAnswerVariable[currentNumber] = StrokeAssessmentAnswer(currentNumber, strokeAnswerVariable[currentNumber].answer , false)

                            }

                            // Re-lays out the question from the now unanswered entry, which also
                            // resets multipleSelectionViewResource to all unticked.
                            assessmentViewModel.questionLiveData.value?.let { it1 -> layOutQuestionView(it1) }

                            // Records an empty selection, writing an answered empty index list and
                            // the none text pair for this question.
                            handleViewType2and3AssessmentAnswer(emptyList(), currentNumber)

                        }

                        BloodPressure_8 -> {

                            enterNumber.setText("")

                        }

                        HeartDiseaseQuestion_11 -> {

                            // With both the text and the box cleared, the Next step stores two
                            // empty slots and the no_i_havent text.
                            other_heart_diseases.setText("")

                            assessmentViewModel.heartDiseaseChecked.value = false

                        }

                    }

                }

                // Submits the cleared answer through the same path as the Next button.
                nextBtn.performClick()

            }

        }

    }

    /**
     * Stores the current answer and moves one question forward or back within the active section.
     * Stepping back from minNumber asks to cancel instead, and a number outside
     * minNumber..maxNumber does nothing. Example: Next at maxNumber stores the answer, sets
     * currentNumber to maxNumber + 1, then hands over to moveToNextAssessmentSection.
     */
    private fun handleAssessmentProgression(forwardDirection: Boolean){

        val currentQuestion = assessmentViewModel.currentAssessment.value ?: StrokeAssessment()

        val currentNumber = assessmentViewModel.currentAssessment.value?.currentNumber ?: 0

        // There is no earlier question to go back to, so the cancel dialog opens instead.
        if (currentNumber == currentQuestion.minNumber && !forwardDirection){

            showCancelAssessmentDialog()

        } else if (currentNumber >= currentQuestion.minNumber && currentNumber <= currentQuestion.maxNumber){

            isCancellingAssessment = false

            // Computed before the section handler runs, because that handler replaces
            // currentAssessment with the next number.
            isMovingToNextAssessment = forwardDirection && currentNumber == currentQuestion.maxNumber

            /*----------------------------All Stroke Assessment Logic goes here---------------------*/

            if (currentQuestion is StrokeAssessment){

                handleStrokeAssessmentProgress(forwardDirection, currentNumber)

            }

            /*----------------------------All Well-being Assessment Logic goes here---------------------*/

            else if (currentQuestion is WellbeingAssessment) {

                handleWellBeingAssessmentProgress(forwardDirection, currentNumber)

            }

            /*----------------------------All Barthel Assessment Logic goes here---------------------*/

            else if (currentQuestion is BarthelAssessment) {

                handleBarthelAssessmentProgress(forwardDirection, currentNumber)

            }

            // The flag stays true only when this was a forward step from the last question of the
            // section.
            if (forwardDirection && isMovingToNextAssessment){

                moveToNextAssessmentSection(currentQuestion)

            }

        }

    }

    /**
     * Forward writes the answer for currentNumber into both stroke lists, choosing the input
     * source by question kind, and then advances. Backward only steps the number, leaving the
     * earlier question's stored answer to be restored when that question is laid out.
     */
    private fun handleStrokeAssessmentProgress(forwardDirection: Boolean, currentNumber: Int){

        if (forwardDirection) {

            // Questions not answered through the single selection view
            val arrayOfQuestionsWithOtherViewTypes = arrayOf(TypeOfExercises_6a, MotherFatherHistoryQuestion_7, BloodPressure_8, HeartDiseaseQuestion_11)

            if (!arrayOfQuestionsWithOtherViewTypes.contains(currentNumber)){

                // Single-selection answers store the option index; 0 is the fallback when nothing
                // was tapped.
                val answerSelectedId = assessmentViewModel.answerViewType1SelectedId.value ?: 0

                // strokeAnswerLiveData is indexed by question number, so this replaces the entry
                // for the current question; if the list is null nothing is stored.
                assessmentViewModel.strokeAnswerLiveData.value?.set(currentNumber, StrokeAssessmentAnswer(currentNumber, answerSelectedId, true))

                var type = assessmentViewModel.questionLiveData.value?.question ?: ""

                // The text pair keeps the option text rather than its index, so saved records can
                // be read without the question list.
                var answer = assessmentViewModel.questionLiveData.value?.answers?.get(answerSelectedId)?.text ?: ""

                assessmentViewModel.strokeAnswers.value?.set(currentNumber, Pair(type, answer))

            } else {

                when(currentNumber){

                    TypeOfExercises_6a, MotherFatherHistoryQuestion_7 -> {

                        // Reads the tick state that layOutQuestionView and onAnswerClicked keep in
                        // the view model, not the state held by the adapter.
                        val multipleSelectionAnswerSelectedId = assessmentViewModel.multipleSelectionViewResource.value ?: listOf()

                        handleViewType2and3AssessmentAnswer(multipleSelectionAnswerSelectedId, currentNumber)

                    }

                    BloodPressure_8 -> {

                        val bloodPressure = enterNumber.text.toString().trim()

                        if (bloodPressure.isNotBlank()) {

                            assessmentViewModel.strokeAnswerLiveData.value?.set(currentNumber, StrokeAssessmentAnswer(currentNumber, bloodPressure, true))

                            var type = assessmentViewModel.questionLiveData.value?.question ?: ""

                            var answer = bloodPressure

                            assessmentViewModel.strokeAnswers.value?.set(currentNumber, Pair(type, answer))

                        } else {

                            assessmentViewModel.strokeAnswerLiveData.value?.set(currentNumber, StrokeAssessmentAnswer(currentNumber, "", true))

                            var type = assessmentViewModel.questionLiveData.value?.question ?: ""

                            var answer = getString(R.string.i_dont_know)

                            assessmentViewModel.strokeAnswers.value?.set(currentNumber, Pair(type, answer))

                        }

                    }

                    HeartDiseaseQuestion_11 -> {

                        val isAtrialFibrillationChecked = assessmentViewModel.heartDiseaseChecked.value ?: false

                        val otherDisease = other_heart_diseases.text.toString().trim()

                        // Two fixed slots: index 0 holds the atrial fibrillation text when the box
                        // is ticked and index 1 holds the free text; layOutQuestionView reads them
                        // back by these positions, so the order must not change.
                        val answers = ArrayList<String>(2)

                        for (i in 0 until 2) {

                            answers.add("")

                        }

                        if (isAtrialFibrillationChecked) {

                            answers[0] = getString(R.string.atrial_fibrillation)

                        }

                        if (otherDisease.isNotBlank()) {

                            answers[1] = otherDisease

                        }

                        assessmentViewModel.strokeAnswerLiveData.value?.set(currentNumber, StrokeAssessmentAnswer(currentNumber, answers, true))

                        var type = assessmentViewModel.questionLiveData.value?.question ?: ""

                        // Example: a ticked box plus text in the field gives both joined by a
                        // comma; an unticked box and an empty field give the no_i_havent string.
                        val answer: String = when {

                            answers[0] == "" && answers[1] == "" -> getString(R.string.no_i_havent)

                            answers[0] != "" && answers[1] == "" -> answers[0]

                            answers[0] == "" && answers[1] != "" -> answers[1]

                            else -> answers.joinToString(", ")

                        }

                        assessmentViewModel.strokeAnswers.value?.set(currentNumber, Pair(type, answer))

                    }

                }

            }

            val nextQuestionNumber = currentNumber + 1

            // Replacing the whole value fires the currentAssessment observer, which loads the
            // question at nextQuestionNumber.
            assessmentViewModel.currentAssessment.value = StrokeAssessment(currentNumber = nextQuestionNumber)


        } else {

            val previousQuestionNumber = currentNumber - 1

            // Going back does not store the current input, so changes on this question are kept
            // only if Next was pressed.
            assessmentViewModel.currentAssessment.value = StrokeAssessment(currentNumber = previousQuestionNumber)


        }

    }

    /**
     * Turns tick states into the list of ticked option indexes and stores that list as the answer.
     * Its text pair holds the ticked option texts joined by commas, or the none string when
     * nothing is ticked. Example: ticks at positions 0 and 2 store [0, 2] and the texts of options
     * 0 and 2.
     */
    private fun handleViewType2and3AssessmentAnswer(multipleSelectionAnswerSelectedId: List<CheckedAnswer>, currentNumber: Int) {
        val list = ArrayList<Int>()

        multipleSelectionAnswerSelectedId.forEachIndexed { index, checkedAnswer ->

            if (checkedAnswer.isChecked) {

                list.add(index)

            }

        }

        assessmentViewModel.strokeAnswerLiveData.value?.set(currentNumber, StrokeAssessmentAnswer(currentNumber, list, true))

        // Indexes are mapped back through the current question's answers, so this must run while
        // questionLiveData still holds the question being answered.
        val answers = list.map { i ->

            assessmentViewModel.questionLiveData.value?.answers?.get(i)?.text ?: ""

        }

        if (answers.isEmpty()) {

            val q = assessmentViewModel.questionLiveData.value?.question ?: ""

            val a = getString(R.string.none)

            assessmentViewModel.strokeAnswers.value?.set(currentNumber, Pair(q, a))

        } else {

            val q = assessmentViewModel.questionLiveData.value?.question ?: ""

            val a = answers.joinToString(", ")

            assessmentViewModel.strokeAnswers.value?.set(currentNumber, Pair(q, a))

        }
    }

    /**
     * Same pattern as the single-selection stroke case; the stored option index is also added
     * directly to the total by prepareBarthelResult.
     */
    private fun handleBarthelAssessmentProgress(forwardDirection: Boolean, currentNumber: Int){

        if (forwardDirection){

            val answerSelectedId = assessmentViewModel.answerViewType1SelectedId.value ?: 0

            assessmentViewModel.barthelAnswerLiveData.value?.set(currentNumber, BarthelAssessmentAnswer(currentNumber, answerSelectedId, true))

            var type = assessmentViewModel.questionLiveData.value?.question ?: ""

            var answer = assessmentViewModel.questionLiveData.value?.answers?.get(answerSelectedId)?.text ?: ""

            assessmentViewModel.barthelAnswers.value?.set(currentNumber, Pair(type, answer))

            val nextQuestionNumber = currentNumber + 1

            assessmentViewModel.currentAssessment.value = BarthelAssessment(currentNumber = nextQuestionNumber)


        } else {

            val previousQuestionNumber = currentNumber - 1

            assessmentViewModel.currentAssessment.value = BarthelAssessment(currentNumber = previousQuestionNumber)


        }
    }

    /**
     * Backward only changes the number; the stored value is restored later by getCheckedAnswers.
     */
    private fun handleWellBeingAssessmentProgress(forwardDirection: Boolean, currentNumber: Int){

        if (forwardDirection){

            // Well-being answers are stored 1-based: choosing the third option (index 2) stores 3.
            // The score is the plain sum of these values, and the answer text below and
            // getCheckedAnswers subtract 1 to get back to the option index.
            val answerSelectedId = (assessmentViewModel.answerViewType1SelectedId.value ?: 0) + 1

            assessmentViewModel.wellbeingAnswerLiveData.value?.set(currentNumber, WellBeingAssessmentAnswer(currentNumber, answerSelectedId, true))

            val type = assessmentViewModel.questionLiveData.value?.question ?: ""

            val answer = assessmentViewModel.questionLiveData.value?.answers?.get(answerSelectedId - 1)?.text ?: ""

            assessmentViewModel.wellbeingAnswers.value?.set(currentNumber, Pair(type, answer))

            val nextQuestionNumber = currentNumber + 1

            assessmentViewModel.currentAssessment.value = WellbeingAssessment(currentNumber = nextQuestionNumber)


        } else {

            val previousQuestionNumber = currentNumber - 1

            assessmentViewModel.currentAssessment.value = WellbeingAssessment(currentNumber = previousQuestionNumber)


        }

    }
    /**
     * The section type decides which done flags are set: after stroke only stroke, after Barthel
     * stroke and Barthel, and after well-being all are cleared before the results are built. The
     * first two leave through the activity's back press, which onBackPressed passes on because
     * isMovingToNextAssessment is set.
     */
    private fun moveToNextAssessmentSection(assessment: CurrentAssessment){

        if (assessment is StrokeAssessment){

            saveAssessmentProgress(true, false)

            requireActivity().onBackPressed()

        } else if (assessment is BarthelAssessment) {

            saveAssessmentProgress(true, true)

            requireActivity().onBackPressed()

        } else if (assessment is WellbeingAssessment){

            saveAssessmentProgress(false, false)

            moveToResultFragment()

        }

    }

    /**
     * Scores the stored answers, publishes them through the view model for the results screen,
     * navigates, then saves the text pairs to Firestore and resets the answers. Results are
     * computed before resetTestAnswers, because it replaces the typed lists they are summed from.
     */
    private fun moveToResultFragment(){

        val strokeResult = assessmentViewModel.strokeAnswerLiveData.value ?: listOf()

        val gson = Gson()

        // Serialized with Gson as a JSON array; the entries hold mixed answer types, either an
        // index, a string or a list.
        val strokeResultString = gson.toJson(strokeResult.toTypedArray())

        val barthelResultString = prepareBarthelResult().second

        val wellBeingResultString = prepareWellBeingResult().second

        val barthelResultNumber = prepareBarthelResult().first

        val wellbeingResultNumber = prepareWellBeingResult().first

        assessmentViewModel.strokeResultString.value = strokeResultString

        assessmentViewModel.barthelResultString.value = barthelResultString

        assessmentViewModel.wellbeingResultString.value = wellBeingResultString

        assessmentViewModel.barthelResultScore.value = barthelResultNumber

        assessmentViewModel.wellbeingResultScore.value = wellbeingResultNumber

        (activity as MainActivity).goToNavGraph(R.id.nav_results)

        val action = AssessmentFragmentDirections.actionQuestionFragmentToBeginTestFragment()

        findNavController().navigate(action)

        saveTestToFireStore()

        resetTestAnswers()

    }

    /**
     * Sums the stored option indexes of every Barthel entry, including unanswered ones at their
     * reset value 0, and appends the band text; when uses the first range that matches. Example: a
     * total of 3 gives total dependency, and a total of 17 gives slight dependency. A total
     * outside 0..20 gives an empty outcome.
     */
    private fun prepareBarthelResult(): Pair<Int, String>{

        val answerList = assessmentViewModel.barthelAnswerLiveData.value

        var totalBarthelScore = 0

        if (answerList != null) {

            for (answer in answerList) {

                totalBarthelScore += answer.answer
            }
        }

        var outcome = "You scored $totalBarthelScore/20. "

        when (totalBarthelScore){

            in 0..5 -> {

                outcome += getString(R.string.total_dependency)

            }

            in 6..10 -> {

                outcome += getString(R.string.severe_dependency)

            }

            in 7..15 -> {

                outcome += getString(R.string.moderate_dependency)

            }

            in 16..20 -> {

                outcome += getString(R.string.slight_dependency)

            }

            else -> {

                outcome = ""

            }

        }

        return Pair(totalBarthelScore, outcome)

    }

    /**
     * Sums the 1-based well-being values, with unanswered entries counting 1 from their reset
     * value. Example: a total of 42 falls in 41..44 and gives the possible depression text; a
     * total above 70 gives an empty string.
     */
    private fun prepareWellBeingResult(): Pair<Int, String> {

        val answerList = assessmentViewModel.wellbeingAnswerLiveData.value

        var totalWellbeingScore = 0

        if (answerList != null) {

            for (answer in answerList) {

                totalWellbeingScore += answer.answer

            }

        }

        var outcome = "You scored $totalWellbeingScore. "

        when(totalWellbeingScore){

            in 0..40 -> {

                outcome += getString(R.string.probable_depression)

            }

            in 41..44  -> {

                outcome += getString(R.string.possible_depression)

            }

            in 45..70 -> {

                outcome += getString(R.string.positive_mental_wellbeing)

            }

            else -> {

                outcome = ""

            }

        }

        return Pair(totalWellbeingScore, outcome)

    }

    /**
     * Chains two observers: a new currentAssessment selects the question at its currentNumber from
     * the loaded assessment, and the new question value redraws the screen.
     */
    private fun setUpObservers() {

        assessmentViewModel.questionLiveData.observe(
            viewLifecycleOwner,
            Observer {
                if (it != null) {

                    layOutQuestionView(it)

                }
            }
        )

        assessmentViewModel.currentAssessment.observe(viewLifecycleOwner, Observer {

                // If currentNumber is outside the questions list, get throws; the exception is
                // printed and questionLiveData keeps its previous value.
                try {
                    if (it != null) {

                        // A null assessment or question list sets the question to null, which the
                        // question observer ignores.
                        assessmentViewModel.questionLiveData.value = assessmentViewModel.assessmentLiveData.value?.questions?.get(it.currentNumber)

                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            })


    }

    /**
     * Draws the tick state and enables Next when either the box is ticked or the other-diseases
     * field has text, the same rule the text watcher applies on this question.
     */
    private fun setHeartDiseaseCheckBox(checked: Boolean) {

        if (checked) {

            heart_disease_checkbox.setImageDrawable(AppCompatDrawableManager.get().getDrawable(requireContext(),
                R.drawable.check))

        } else {

            heart_disease_checkbox.setImageDrawable(AppCompatDrawableManager.get().getDrawable(requireContext(),
                R.drawable.uncheck))

        }

        nextBtn.isEnabled = checked || other_heart_diseases.text.toString().trim().isNotBlank()

    }

    /**
     * Shows the number and title, then picks the layout by question.type. Types 1 to 3 use the
     * answer list with an adapter mode equal to the type, type 4 uses the blood pressure field and
     * type 5 the heart disease controls. Each branch also sets which red text, if any, is shown
     * and restores the saved answer.
     */
    private fun layOutQuestionView(question: Question) {

        questionNumber.text = question.number
        questionTitle.text = question.question

        when(question.type){

            /*- View Type 1, Single Selection Checkbox View -*/
            1 ->{

                answerRecycler.visibility = View.VISIBLE
                redText.visibility = View.GONE
                heart_disease_layout.visibility = View.GONE
                blood_pressure_layout.visibility = View.GONE

                // getCheckedAnswers also sets answerViewType1SelectedId from a saved answer, so
                // pressing Next without a new tap stores the restored choice.
                val checkedAnswers = getCheckedAnswers(question.answers)

                answerAdapter = AnswerRecyclerAdapter(requireContext(), checkedAnswers, 1, this)

                val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

                answerRecycler.adapter = answerAdapter

                answerRecycler.layoutManager = linearLayoutManager

            }

            /*- View Type 2, Multiple Selection Checkbox View -*/
            2 -> {

                answerRecycler.visibility = View.VISIBLE
                redText.visibility = View.GONE
                heart_disease_layout.visibility = View.GONE
                blood_pressure_layout.visibility = View.GONE

                val checkedAnswers = getCheckedAnswers(question.answers)

                // Next on a multiple-selection question reads this view-model copy, so it is
                // seeded with the restored ticks here.
                assessmentViewModel.multipleSelectionViewResource.value = checkedAnswers

                answerAdapter = AnswerRecyclerAdapter(requireContext(), checkedAnswers, 2, this)

                val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

                answerRecycler.adapter = answerAdapter

                answerRecycler.layoutManager = linearLayoutManager

            }

            /*- View Type 3, Multiple Selection Checkbox View with Red Text -*/
            3 -> {

                answerRecycler.visibility = View.VISIBLE
                redText.visibility = View.VISIBLE
                redText.text = getString(R.string.u_none_u)
                heart_disease_layout.visibility = View.GONE
                blood_pressure_layout.visibility = View.GONE

                val checkedAnswers = getCheckedAnswers(question.answers)

                assessmentViewModel.multipleSelectionViewResource.value = checkedAnswers

                answerAdapter = AnswerRecyclerAdapter(requireContext(), checkedAnswers, 3, this)

                val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

                answerRecycler.adapter = answerAdapter

                answerRecycler.layoutManager = linearLayoutManager

            }

            /*- View Type 4, Blood Pressure Layout -*/
            4 -> {

                answerRecycler.visibility = View.GONE
                redText.visibility = View.VISIBLE
                redText.text = getString(R.string.i_dont_know)
                heart_disease_layout.visibility = View.GONE
                blood_pressure_layout.visibility = View.VISIBLE

                // The cast assumes a stroke assessment; types 4 and 5 are stroke question layouts.
                val currentStrokeNumber = (assessmentViewModel.currentAssessment.value as StrokeAssessment).currentNumber

                val strokeAnswerVariable = assessmentViewModel.strokeAnswerLiveData.value

                if (strokeAnswerVariable != null) {

                    // A previously answered reading is put back in the field; an unanswered
                    // question starts with Next disabled until the text watcher sees input.
                    if (strokeAnswerVariable[currentStrokeNumber].answered) {

                        val pressure = strokeAnswerVariable[currentStrokeNumber].answer as String

                        enterNumber.setText(pressure)

                        nextBtn.isEnabled = pressure.isNotBlank()

                    } else {

                        nextBtn.isEnabled = false

                    }

                }

            }

            /*- View Type 5, Heart Disease Layout -*/
            5 -> {

                answerRecycler.visibility = View.GONE
                redText.visibility = View.VISIBLE
                redText.text = getString(R.string.no_i_havent)
                heart_disease_layout.visibility = View.VISIBLE
                blood_pressure_layout.visibility = View.GONE

                val currentStrokeNumber = (assessmentViewModel.currentAssessment.value as StrokeAssessment).currentNumber

                val strokeAnswerVariable = assessmentViewModel.strokeAnswerLiveData.value

                if (strokeAnswerVariable != null) {

                    if (strokeAnswerVariable[currentStrokeNumber].answered) {

                        try {

                            // The stored answer is expected to be the two-slot list written by
                            // handleStrokeAssessmentProgress; any other shape throws, and the
                            // exception is caught and printed.
                            val list = strokeAnswerVariable[currentStrokeNumber].answer as List<*>

                            val atrialFibrillationSelected = list[0] as String

                            val otherHeartDiseases = list[1] as String

                            setHeartDiseaseCheckBox(atrialFibrillationSelected.isNotBlank())

                            if (otherHeartDiseases.isNotBlank()) {

                                other_heart_diseases.setText(otherHeartDiseases)

                            }

                            // Joining both slots gives a blank string only when neither slot was
                            // filled, which leaves Next disabled.
                            val textToCheckResult = list.joinToString("")

                            nextBtn.isEnabled = textToCheckResult.isNotBlank()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                    } else {

                        nextBtn.isEnabled = false

                    }

                }

            }

        }

    }

    /**
     * Returns one unticked CheckedAnswer per option, then ticks those held in the saved answer for
     * the current question and enables Next only if something was ticked. Stroke answers may be an
     * Int index or an ArrayList of indexes, and well-being values are shifted back by 1. Example:
     * a well-being answer stored as 3 ticks option 2.
     */
    private fun getCheckedAnswers(answers: List<Answer>): MutableList<CheckedAnswer> {

        val currentQuestion = assessmentViewModel.currentAssessment.value

        val list = ArrayList<Number>()

        when {

            (currentQuestion is StrokeAssessment) ->{

                val currentStrokeNumber = currentQuestion.currentNumber

                // The size check keeps get from reading past the end of the answer list.
                if (currentStrokeNumber < strokeAssessmentAnswerSize_) {

                    val savedStrokeAnswerVariable = assessmentViewModel.strokeAnswerLiveData.value

                    val strokeAnswer = savedStrokeAnswerVariable?.get(currentStrokeNumber)

                    if (strokeAnswer != null && strokeAnswer.answered) {

                        val checkedAnswer = strokeAnswer.answer

                        if (checkedAnswer is Int) {

                            list.add(checkedAnswer)

                            assessmentViewModel.answerViewType1SelectedId.value = checkedAnswer

                        } else if (checkedAnswer is ArrayList<*>) {

                            try {

                                // Lists stored by handleViewType2and3AssessmentAnswer hold Int
                                // indexes, which are Numbers.
                                val arrayListAnswer = checkedAnswer as ArrayList<Number>

                                list.addAll(arrayListAnswer)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                }
            }

            (currentQuestion is WellbeingAssessment) ->{

                val currentWellbeingNumber = currentQuestion.currentNumber

                if (currentWellbeingNumber < wellbeingAssessmentAnswerSize_) {

                    val savedWellbeingAnswerVariable = assessmentViewModel.wellbeingAnswerLiveData.value

                    val wellbeingAnswer = savedWellbeingAnswerVariable?.get(currentWellbeingNumber)

                    if (wellbeingAnswer != null && wellbeingAnswer.answered){

                        list.add(wellbeingAnswer.answer - 1)

                        assessmentViewModel.answerViewType1SelectedId.value = wellbeingAnswer.answer - 1

                    }

                }

            }

            (currentQuestion is BarthelAssessment) ->{

                val currentBarthelNumber = currentQuestion.currentNumber

                if (currentBarthelNumber < barthelAssessmentAnswerSize_) {

                    val savedBarthelAnswerVariable = assessmentViewModel.barthelAnswerLiveData.value

                    val barthelAnswer = savedBarthelAnswerVariable?.get(currentBarthelNumber)

                    if (barthelAnswer != null && barthelAnswer.answered){

                        list.add(barthelAnswer.answer)

                        assessmentViewModel.answerViewType1SelectedId.value = barthelAnswer.answer

                    }

                }

            }

        }

        val arrayList = ArrayList<CheckedAnswer>()

        answers.forEach {

            arrayList.add(CheckedAnswer(it.text, false))

        }

        // Each saved index must lie within the option list; an out-of-range index throws here.
        list.forEach {

            arrayList[it.toInt()].isChecked = true

        }

        // An unanswered question starts with Next disabled until onAnswerClicked records a tap.
        nextBtn.isEnabled = list.isNotEmpty()

        return arrayList
    }

    /**
     * Returning false lets the activity carry out the back press, and true means the fragment
     * handled it. A confirmed cancel clears the done flags and answers before leaving, a section
     * end leaves as it is, and any other back press steps one question back.
     */
    override fun onBackPressed(): Boolean {

        // when(true) takes the first branch whose condition is true.
        return when(true){

            isCancellingAssessment -> {

                saveAssessmentProgress(false, false)

                resetTestAnswers()

                false

            }

            isMovingToNextAssessment -> {

                false

            }

            else -> {

                handleAssessmentProgression(false)

                true

            }

        }

    }

    /**
     * Yes sets the cancel flag and re-issues the back press, which onBackPressed then passes on;
     * No clears both flags and stays on the first question.
     */
    private fun showCancelAssessmentDialog(){

        requireActivity().alert(getString(R.string.cancel_assessment_title)) {

            positiveButton(getString(R.string.yes)){

                isCancellingAssessment = true

                isMovingToNextAssessment = false

                requireActivity().onBackPressed()

            }

            negativeButton(getString(R.string.no)) {

                isCancellingAssessment = false

                isMovingToNextAssessment = false

            }

        }.show()

    }

    /**
     * Builds a new tick list rather than changing the one passed in. Type 1 ticks only the tapped
     * row and records its index; other types flip the tapped row and store the list for the Next
     * step. Example: ticks [true, false] and a tap on row 1 in a multiple-selection view give
     * [true, true].
     */
    override fun onAnswerClicked(position: Int, viewResourceChecked: List<CheckedAnswer>, viewType: Int) {

        var list = ArrayList<CheckedAnswer>()

        when(viewType) {

            1 ->{

                // Recorded so that Next stores this row's index for a single-selection question.
                assessmentViewModel.answerViewType1SelectedId.value = position

                for (i in viewResourceChecked.indices) {

                    if (position == i) {

                        list.add(CheckedAnswer(viewResourceChecked[i].text, true))

                    } else {

                        list.add(CheckedAnswer(viewResourceChecked[i].text, false))
                    }
                }

            }

            else -> {

                for (i in viewResourceChecked.indices) {

                    if (position == i) {

                        list.add(CheckedAnswer(viewResourceChecked[i].text, !viewResourceChecked[i].isChecked))

                    } else {

                        list.add(CheckedAnswer(viewResourceChecked[i].text, viewResourceChecked[i].isChecked))
                    }
                }

                // Stored so the Next step can read the ticks without asking the adapter.
                assessmentViewModel.multipleSelectionViewResource.value = list

            }

        }

        val listWithSelectedAnswers = list.filter {

            it.isChecked

        }

        // Next stays enabled while at least one row is ticked.
        nextBtn.isEnabled = listWithSelectedAnswers.isNotEmpty()

        // Hands the new list to the adapter so the tick marks are redrawn.
        if (this::answerAdapter.isInitialized) answerAdapter.refreshAdapter(list)

    }

    /**
     * Writes all three done flags at once; every call in this class leaves the well-being flag at
     * its default.
     */
    private fun saveAssessmentProgress(strokeAssessmentDone: Boolean, barthelAssessmentDone: Boolean, wellbeingAssessmentDone: Boolean = false){

        assessmentViewModel.strokeAssessmentDone.value = strokeAssessmentDone

        assessmentViewModel.barthelAssessmentDone.value = barthelAssessmentDone

        assessmentViewModel.wellbeingAssessmentDone.value = wellbeingAssessmentDone

    }

    /**
     * Adds one Firestore document for each non-null text pair list, holding the stored user email
     * and a server timestamp. The writes run asynchronously and only log success or failure, so
     * the reset that follows does not wait for them.
     */
    private fun saveTestToFireStore(){

        val strokeAnswers = assessmentViewModel.strokeAnswers.value

        val barthelAssessmentAnswers = assessmentViewModel.barthelAnswers.value

        val wellbeingAssessmentAnswers = assessmentViewModel.wellbeingAnswers.value

        val sharedPreferences = requireContext().getSharedPreferences("enableAppSharedPrefs", Context.MODE_PRIVATE)

        // A missing email is stored as an empty string.
        val userEmail = sharedPreferences.getString("userEmail", "") ?: ""

        val firestore = FirebaseFirestore.getInstance()

        try {

            if (strokeAnswers != null) {

                // serverTimestamp is a sentinel that Firestore replaces with the server's time
                // when the document is written.
                val now = FieldValue.serverTimestamp()

                val document = FireStoreStrokeAssessment(userEmail, now, strokeAnswers)

                firestore.collection("strokeAssessment")

                    .add(document)

                    .addOnSuccessListener {

                        Log.v(logTag, "stroke document added successfully.")

                    }

                    .addOnFailureListener {

                        Log.w(logTag, "Error adding stroke document.", it)

                    }

            }

            if (barthelAssessmentAnswers != null) {

                val now = FieldValue.serverTimestamp()

                val document = FireStoreBarthelAssessment(userEmail, now, barthelAssessmentAnswers)

                firestore.collection("barthelAssessment")

                    .add(document)

                    .addOnSuccessListener {

                        Log.v(logTag, "barthel document added successfully.")

                    }

                    .addOnFailureListener {

                        Log.w(logTag, "Error adding barthel document.", it)

                    }
            }

            if (wellbeingAssessmentAnswers != null) {

                val now = FieldValue.serverTimestamp()

                val document = FireStoreWellbeingAssessment(userEmail, now, wellbeingAssessmentAnswers)

                firestore.collection("wellbeingAssessment")

                    .add(document)

                    .addOnSuccessListener {

                    Log.v(logTag, "wellbeing document added successfully.")

                }

                    .addOnFailureListener {

                        Log.w(logTag, "Error adding wellbeing document.", it)

                    }

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Fresh fixed-size lists, 10 Barthel, 14 well-being and 15 stroke, indexed by question number,
     * and an unticked heart-disease box. The sizes must match the bounds checked in getCheckedAnswers.
     */
    private fun resetTestAnswers() {

        assessmentViewModel.barthelAnswerLiveData.value = ArrayList<BarthelAssessmentAnswer>(barthelAssessmentAnswerSize_).apply {

            for (i in 0 until barthelAssessmentAnswerSize_) {

                // Barthel entries reset to 0, so unanswered ones add nothing to the total.
                val barthelAssessment = BarthelAssessmentAnswer(number =  0, answer = 0, answered = false)

                add(barthelAssessment)

            }

        }

        assessmentViewModel.wellbeingAnswerLiveData.value = ArrayList<WellBeingAssessmentAnswer>(wellbeingAssessmentAnswerSize_).apply {

            for (i in 0 until wellbeingAssessmentAnswerSize_) {

                // Well-being entries reset to 1, the lowest value a stored answer can have, so
                // each unanswered question still adds 1 to the score.
                val wellbeingQuestion = WellBeingAssessmentAnswer(number = 0, answer = 1, answered = false)

                add(wellbeingQuestion)

            }

        }

        assessmentViewModel.strokeAnswerLiveData.value = ArrayList<StrokeAssessmentAnswer>(strokeAssessmentAnswerSize_).apply {

            for (i in 0 until strokeAssessmentAnswerSize_) {

                val strokeQuestion = StrokeAssessmentAnswer(number = 0, answer = 0, answered = false)

                add(strokeQuestion)

            }

        }

        assessmentViewModel.heartDiseaseChecked.value = false

    }

    /**
     * Only onTextChanged acts. On the heart-disease question, Next follows the checkbox or the
     * text; on other stroke questions it follows the text alone; for other assessments the button
     * is left unchanged.
     */
    private val emptyTextChangedListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null){
                if (assessmentViewModel.currentAssessment.value is StrokeAssessment) {
                    val assessmentCurrentNumber =
                        (assessmentViewModel.currentAssessment.value as StrokeAssessment).currentNumber
                    if (assessmentCurrentNumber == HeartDiseaseQuestion_11) {

                        val heartDiseaseChecked = assessmentViewModel.heartDiseaseChecked.value

                        // While the checkbox value is null, the button is left as it is.
                        if (heartDiseaseChecked != null) {
                            nextBtn.isEnabled = (heartDiseaseChecked) || !s.isBlank()
                        }

                    } else {

                        nextBtn.isEnabled = !s.isBlank()

                    }
                }

            }
        }
    }
}
