/*
 * Drives the main activity under Robolectric through the stroke, Barthel and wellbeing assessments
 * by clicking real views. It then checks the view model's LiveData, the Results tab's texts and
 * images, and the documents found in the Firestore instance's collections. Each test starts from
 * TestSupport.launchMain and ends with TestSupport.reset, and every click is followed by
 * TestSupport.idle so navigation and LiveData updates settle before the next assertion. Helpers
 * look views up by id on the activity, so they read whichever screen is shown. Some tests set
 * view-model LiveData directly, to jump to a question or to preset answers instead of clicking
 * through.
 */
package com.syvalio.enableapp

import android.content.DialogInterface
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.syvalio.enableapp.assessment.adapters.AnswerRecyclerAdapter
import com.syvalio.enableapp.helpers.BarthelAssessmentAnswer
import com.syvalio.enableapp.helpers.StrokeAssessment
import com.syvalio.enableapp.helpers.StrokeAssessmentAnswer
import com.syvalio.enableapp.helpers.WellBeingAssessmentAnswer
import com.syvalio.enableapp.helpers.WellbeingAssessment
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.main.MainViewModel
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 4 to 8: the three assessments from the Home tab to the Results tab, and the results. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class AssessmentTest {
    private lateinit var activity: MainActivity
    /**
     * A getter rather than a stored value, because the restart test replaces activity and the view
     * model must then come from the new one.
     */
    private val viewModel get() = activity.getViewModel<MainViewModel>()

    @Before
    fun setUp() {
        activity = TestSupport.launchMain().get()
    }

    @After
    fun tearDown() = TestSupport.reset()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Idles after the click so fragment transactions and LiveData updates finish before the next
     * assertion.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /**
     * Clicks answer rows by adapter position. The !! throws when a row is not laid out, so every
     * answer list must fit on the tall screen that the h1000dp qualifier gives.
     */
    private fun pick(vararg positions: Int) = positions.forEach {
        activity.findViewById<RecyclerView>(R.id.answerRecycler).findViewHolderForAdapterPosition(it)!!.itemView.performClick()
        TestSupport.idle()
    }

    /**
     * Sets the text without idling; the click that follows does the idling.
     */
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    private fun nextEnabled() = activity.findViewById<View>(R.id.nextBtn).isEnabled

    private fun answer(vararg positions: Int) {
        pick(*positions)
        click(R.id.nextBtn)
    }

    /**
     * Picks the last choice: with five answers, itemCount 5 gives position 4.
     */
    private fun answerLast() = answer(activity.findViewById<RecyclerView>(R.id.answerRecycler).adapter!!.itemCount - 1)

    /**
     * Returns the positions whose answer item is checked, read from the adapter's list rather than
     * from the views.
     */
    private fun checked() = (activity.findViewById<RecyclerView>(R.id.answerRecycler).adapter as AnswerRecyclerAdapter)
        .resource.withIndex().filter { it.value.isChecked }.map { it.index }

    /**
     * Returns the raw answer at a zero-based question index, which is an Int, a list or a String
     * depending on the question.
     */
    private fun stored(index: Int) = viewModel.strokeAnswerLiveData.value!![index].answer

    /**
     * Returns the display text paired with that answer in the summary list.
     */
    private fun summary(index: Int) = viewModel.strokeAnswers.value!![index].second

    /** Home → Begin → the title screen → Continue. */
    private fun startAssessment() {
        click(R.id.beginTestBtn)
        click(R.id.continueBtn)
    }

    /**
     * The trailing labels are the shown question numbers. The extra question 6a takes answer index
     * 6, so from question 7 on, the label and the stored index are equal.
     */
    private fun answerStrokeQuestions() {
        answer(0)            // 1 ethnicity
        answer(2)            // 2 overweight
        answer(0)            // 3 smoker
        answer(1)            // 4 alcohol: no
        answer(3)            // 5 five a day
        answer(0)            // 6 active enough
        answer(0, 2)         // 6a walking and swimming
        click(R.id.redText)  // 7 none
        type(R.id.enterNumber, "150/90")
        click(R.id.nextBtn)  // 8 blood pressure
        answer(1)            // 9
        answer(1)            // 10
        // Ticking the atrial fibrillation box is enough to enable Next on question 11.
        click(R.id.heart_disease_checkbox)
        click(R.id.nextBtn)  // 11 atrial fibrillation
        answer(1)            // 12
        answer(1)            // 13
        answer(1)            // 14
    }

    /**
     * Finds the home tab's host by the tag setupWithNavController gives the first tab, so it reads
     * that tab's destination even while another tab is selected.
     */
    private fun homeDestination() = (activity.supportFragmentManager.findFragmentByTag("bottomNavigation#0") as NavHostFragment)
        .navController.currentDestination!!.id

    @Test
    fun beginShowsTheCurrentAssessmentsTitleThenItsQuestions() {
        click(R.id.beginTestBtn)
        assertEquals("Stroke risk assessment", text(R.id.assessmentName))
        // Fifteen counts question 6a as well as questions 1 to 14.
        assertTrue(text(R.id.assessmentExplanation).startsWith("15 questions"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backBtn).visibility)
        click(R.id.continueBtn)
        assertEquals("1", text(R.id.questionNumber))
        assertEquals("Which ethnic group do you belong to?", text(R.id.questionTitle))
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.answerRecycler).adapter!!.itemCount)
        assertFalse(nextEnabled())
    }

    @Test
    fun allThreeAssessmentsEndOnTheResultsTabWithTheirDocuments() {
        startAssessment()
        answerStrokeQuestions()

        assertEquals("Barthel index", text(R.id.assessmentName))
        // Only the first section's title screen offers Back.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.backBtn).visibility)
        click(R.id.continueBtn)
        // Ten Barthel questions, each answered with its last choice worth 2, give the 20 asserted
        // below.
        repeat(10) { answerLast() }

        assertEquals("Wellbeing scale", text(R.id.assessmentName))
        click(R.id.continueBtn)
        // Fourteen wellbeing statements answered at position 2, each worth 3, give 42.
        repeat(14) { answer(2) }

        assertEquals(R.id.nav_results, activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId)
        assertEquals(20, viewModel.barthelResultScore.value)
        assertEquals(42, viewModel.wellbeingResultScore.value)
        assertEquals("You scored 20/20. " + activity.getString(R.string.slight_dependency), text(R.id.barthel_explanation))
        assertEquals("You scored 42. " + activity.getString(R.string.possible_depression), text(R.id.wellbeing_explanation))
        // The stroke result is the Gson JSON of the answer list, starting with question 0's answer
        // 0.
        assertTrue(viewModel.strokeResultString.value!!.startsWith("[{\"number\":0,\"answer\":0,\"answered\":true}"))
        // Finishing returns the home tab to its start and clears every stroke answer.
        assertEquals(R.id.beginTestFragment, homeDestination())
        assertFalse(viewModel.strokeAnswerLiveData.value!!.any { it.answered })

        val documents = FirebaseFirestore.getInstance().collections
        for ((collection, size) in listOf("strokeAssessment" to 15, "barthelAssessment" to 10, "wellbeingAssessment" to 14)) {
            // single throws unless the collection holds exactly one document.
            val document = documents[collection]!!.values.single()
            assertEquals("ann@example.com", document["email"])
            assertTrue(document["dateCreated"] is Date)
            assertEquals(size, (document["assessment"] as List<*>).size)
        }
        val stroke = documents["strokeAssessment"]!!.values.single()["assessment"] as List<*>
        // Each stored question is a pair map of the question text and its summary; index 7 is
        // question 7, answered None.
        assertEquals(mapOf("first" to "Has your mother or father had a stroke?", "second" to "None"), stroke[7])

        // The box ticked in this assessment is not ticked in the next.
        activity.goToNavGraph(R.id.nav_home)
        TestSupport.idle()
        startAssessment()
        // Jumps straight to index 11, the heart disease question, instead of answering the
        // questions before it.
        viewModel.currentAssessment.value = StrokeAssessment(currentNumber = 11)
        TestSupport.idle()
        type(R.id.other_heart_diseases, "Angina")
        click(R.id.nextBtn)
        // The empty first element shows that the box ticked in the run above starts unticked here.
        assertEquals(listOf("", "Angina"), stored(11))
    }

    @Test
    fun specialAnswerTypesAreStoredAndSummarised() {
        startAssessment()
        // Six answers reach index 6, question 6a, which takes several choices.
        repeat(6) { answer(0) }

        assertFalse(nextEnabled())
        pick(0, 2)
        assertTrue(nextEnabled())
        click(R.id.nextBtn)
        assertEquals(listOf(0, 2), stored(6))
        assertEquals("Walking, Swimming", summary(6))

        pick(1)
        click(R.id.redText)
        // None drops the choice picked just before it and stores an empty list.
        assertEquals(emptyList<Int>(), stored(7))
        assertEquals(activity.getString(R.string.none), summary(7))

        click(R.id.redText)
        assertEquals("", stored(8))
        assertEquals(activity.getString(R.string.i_dont_know), summary(8))
        click(R.id.backBtn)
        assertFalse(nextEnabled())
        type(R.id.enterNumber, "120/80")
        assertTrue(nextEnabled())
        click(R.id.nextBtn)
        assertEquals("120/80", stored(8))
        assertEquals("120/80", summary(8))

        answer(1)
        answer(1)
        assertFalse(nextEnabled())
        click(R.id.heart_disease_checkbox)
        assertTrue(nextEnabled())
        click(R.id.nextBtn)
        // Question 11 stores a two-item list: the ticked box's text (or empty), then the typed
        // text.
        assertEquals(listOf(activity.getString(R.string.atrial_fibrillation), ""), stored(11))
        assertEquals(activity.getString(R.string.atrial_fibrillation), summary(11))
        click(R.id.backBtn)
        click(R.id.heart_disease_checkbox)
        type(R.id.other_heart_diseases, "Angina")
        click(R.id.nextBtn)
        assertEquals(listOf("", "Angina"), stored(11))
        assertEquals("Angina", summary(11))
        click(R.id.backBtn)
        click(R.id.heart_disease_checkbox)
        click(R.id.nextBtn)
        // With both given, the summary joins them with a comma.
        assertEquals(activity.getString(R.string.atrial_fibrillation) + ", Angina", summary(11))
        click(R.id.backBtn)
        click(R.id.redText)
        // The alternative answer clears both the box and the typed text.
        assertEquals(listOf("", ""), stored(11))
        assertEquals(activity.getString(R.string.no_i_havent), summary(11))
    }

    @Test
    fun backAndDeviceBackRestoreTheEarlierAnswer() {
        startAssessment()
        // Answers question 1 and lands on question 2 with nothing picked.
        answer(3)
        assertFalse(nextEnabled())
        answer(2)
        click(R.id.backBtn)
        assertEquals("2", text(R.id.questionNumber))
        // Going back shows the stored choice checked and Next enabled.
        assertEquals(listOf(2), checked())
        assertTrue(nextEnabled())
        activity.onBackPressed()
        TestSupport.idle()
        assertEquals("1", text(R.id.questionNumber))
        assertEquals(listOf(3), checked())

        // Back from a section's last question: the device back key still steps back a question.
        viewModel.currentAssessment.value = StrokeAssessment(currentNumber = 14)
        TestSupport.idle()
        click(R.id.backBtn)
        activity.onBackPressed()
        TestSupport.idle()
        assertEquals(R.id.questionFragment, homeDestination())
        // The trace is index 14, Back to 13, then device Back to 12, and the user stays on the
        // question screen throughout.
        assertEquals(12, viewModel.currentAssessment.value!!.currentNumber)
    }

    @Test
    fun backOnTheFirstQuestionAsksToCancel() {
        startAssessment()
        answer(1)
        click(R.id.backBtn)
        // The second Back is on question 1, where it shows a cancel dialog instead of stepping
        // back.
        click(R.id.backBtn)
        val no = ShadowDialog.getLatestDialog() as AlertDialog
        // No keeps the user on the question and keeps the answer.
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        assertEquals(R.id.questionFragment, homeDestination())
        assertTrue(viewModel.strokeAnswerLiveData.value!![0].answered)

        click(R.id.backBtn)
        val yes = ShadowDialog.getLatestDialog() as AlertDialog
        // Each Back on the first question builds a new dialog.
        assertTrue(yes !== no)
        // Yes goes to the title screen and clears the answers.
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(R.id.testTitleFragment, homeDestination())
        assertFalse(viewModel.strokeAnswerLiveData.value!![0].answered)
    }

    /** The stroke answers, one per question, as the app stores them (JSON numbers read back as Double). */
    private fun strokeAnswers(vararg answers: Any) = answers.mapIndexed { i, answer -> StrokeAssessmentAnswer(i, answer, true) }

    /**
     * A set of answers that raises every stroke risk factor listed in riskFactorRules.
     */
    private val riskyStrokeAnswers = strokeAnswers(0, 3, 0, 0, 0, 1, listOf<Int>(), listOf(0), "150/90", 0, 0,
        listOf("Atrial fibrillation", ""), 0, 0, 0)

    /**
     * Finishes the wellbeing section on its last question, with the stroke answers given and the
     * other answers set to the given sums.
     */
    private fun finishWith(barthelScore: Int, wellbeingScore: Int, stroke: List<StrokeAssessmentAnswer> = riskyStrokeAnswers) {
        // Barthel answer i counts barthelScore - 2i clamped to 0..2, so 5 gives 2, 2, 1 and then
        // zeros. Wellbeing answers 0 to 12 count 1 plus (wellbeingScore - 18 - 4i) clamped to
        // 0..4, and the last answer counts 5. For 40 that is five 5s, a 3, seven 1s and the final
        // 5, which sum to 40. The lowest score this can reach is 18.
        activity.goToNavGraph(R.id.nav_home)
        TestSupport.idle()
        viewModel.strokeAnswerLiveData.value = stroke.toMutableList()
        viewModel.strokeAssessmentDone.value = true
        viewModel.barthelAssessmentDone.value = true
        viewModel.barthelAnswerLiveData.value =
            MutableList(10) { BarthelAssessmentAnswer(it, (barthelScore - 2 * it).coerceIn(0, 2), true) }
        // The last statement is answered below with its last choice, which counts 5.
        viewModel.wellbeingAnswerLiveData.value =
            MutableList(14) { WellBeingAssessmentAnswer(it, 1 + (wellbeingScore - 18 - 4 * it).coerceIn(0, 4), true) }
        startAssessment()
        // Jumps to the last wellbeing statement, index 13.
        viewModel.currentAssessment.value = WellbeingAssessment(currentNumber = 13)
        TestSupport.idle()
        answerLast()
    }

    /**
     * Returns the resource id that the image's drawable was created from, as Robolectric's shadow
     * records it.
     */
    private fun imageOf(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun scoreBandsGiveTheirTextsAndImages() {
        // Each pair sits at a band edge. Barthel: 5 is total, 6 to 10 severe, 11 to 15 moderate,
        // 16 and up slight. Wellbeing: 40 is probable, 41 to 44 possible, 45 and up positive.
        val cases = listOf(
            Triple(5, R.string.total_dependency, R.drawable.reb_bell) to Triple(40, R.string.probable_depression, R.drawable.red_heart),
            Triple(6, R.string.severe_dependency, R.drawable.reb_bell) to Triple(41, R.string.possible_depression, R.drawable.yellow_heart),
            Triple(10, R.string.severe_dependency, R.drawable.reb_bell) to Triple(44, R.string.possible_depression, R.drawable.yellow_heart),
            Triple(11, R.string.moderate_dependency, R.drawable.yellow_bell) to Triple(45, R.string.positive_mental_wellbeing, R.drawable.green_heart),
            Triple(15, R.string.moderate_dependency, R.drawable.yellow_bell) to Triple(45, R.string.positive_mental_wellbeing, R.drawable.green_heart),
            Triple(16, R.string.slight_dependency, R.drawable.green_bell) to Triple(70, R.string.positive_mental_wellbeing, R.drawable.green_heart)
        )
        for ((barthel, wellbeing) in cases) {
            // Each case starts again from the home tab, so it overwrites the previous case's
            // results.
            finishWith(barthel.first, wellbeing.first)
            assertEquals("You scored ${barthel.first}/20. " + activity.getString(barthel.second), text(R.id.barthel_explanation))
            assertEquals(barthel.third, imageOf(R.id.barthel_image))
            assertEquals("You scored ${wellbeing.first}. " + activity.getString(wellbeing.second), text(R.id.wellbeing_explanation))
            assertEquals(wellbeing.third, imageOf(R.id.wellbeing_image))
        }
    }

    private fun showResults(stroke: List<StrokeAssessmentAnswer>) {
        activity.goToNavGraph(R.id.nav_home)
        TestSupport.idle()
        // Puts results straight into the view model instead of running the assessments, with the
        // stroke answers in the Gson JSON form the app stores.
        viewModel.strokeResultString.value = Gson().toJson(stroke.toTypedArray())
        viewModel.barthelResultString.value = "Barthel"
        viewModel.wellbeingResultString.value = "Wellbeing"
        activity.goToNavGraph(R.id.nav_results)
        TestSupport.idle()
    }

    /** The shown risk factors, each as its text and circle. */
    private fun riskFactors(): List<Pair<String, Int>> {
        val recycler = activity.findViewById<RecyclerView>(R.id.stroke_risk_factor_recycler)
        // A hidden list counts as no risk factors.
        if (recycler.visibility != View.VISIBLE) return emptyList()
        return (0 until recycler.adapter!!.itemCount).map {
            val row = recycler.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.risk_factor).text.toString() to
                shadowOf(row.findViewById<ImageView>(R.id.circle_image_view).drawable).createdFromResId
        }
    }

    private fun red(text: Int) = activity.getString(text) to R.drawable.red_circle

    private fun yellow(text: Int) = activity.getString(text) to R.drawable.yellow_circle

    @Test
    fun resultsAreShownAfterTheAssessmentsAndAgainAfterARestart() {
        // Stroke answers that leave only the smoker factor.
        finishWith(16, 45, strokeAnswers(0, 1, 0, 1, 3, 0, listOf(0), listOf<Int>(), "120/80", 1, 1, listOf("", ""), 1, 1, 1))
        val smoker = activity.findViewById<RecyclerView>(R.id.stroke_risk_factor_recycler)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.risk_factor)
        assertEquals(listOf(red(R.string.smoker)), riskFactors())
        // The smoker text carries a link span.
        assertTrue((smoker.text as Spanned).getSpans(0, smoker.text.length, URLSpan::class.java).isNotEmpty())
        val barthel = text(R.id.barthel_explanation)
        val wellbeing = text(R.id.wellbeing_explanation)

        // Builds a new activity without TestSupport.launchMain. Its view model starts with an
        // empty Barthel string, yet the same texts and images appear, so the results come from
        // what the first run stored.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.goToNavGraph(R.id.nav_results)
        TestSupport.idle()
        assertEquals("", viewModel.barthelResultString.value)
        assertEquals(listOf(red(R.string.smoker)), riskFactors())
        assertEquals(barthel, text(R.id.barthel_explanation))
        assertEquals(wellbeing, text(R.id.wellbeing_explanation))
        assertEquals(R.drawable.green_bell, imageOf(R.id.barthel_image))
        assertEquals(R.drawable.green_heart, imageOf(R.id.wellbeing_image))
    }

    @Test
    fun riskFactorRules() {
        showResults(riskyStrokeAnswers)
        // Red factors come before yellow ones.
        assertEquals(listOf(red(R.string.overweight), red(R.string.smoker), red(R.string.heart_disease), red(R.string.previous_stroke),
            yellow(R.string.too_much_alcohol), yellow(R.string.eating_fruit), yellow(R.string.not_enough_exercise),
            yellow(R.string.family_history), yellow(R.string.high_blood_pressure), yellow(R.string.diabetes),
            yellow(R.string.sickle_cell)), riskFactors())

        // Answers with no risk factor show the empty-state view instead of the list; a blood
        // pressure of 140/90 is not flagged.
        showResults(strokeAnswers(0, 1, 1, 1, 3, 0, listOf(0), listOf<Int>(), "140/90", 1, 1, listOf("", ""), 1, 1, 1))
        assertEquals(emptyList<Pair<String, Int>>(), riskFactors())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_stroke_risk_factors).visibility)

        // A weight of 2 is overweight; a blood pressure that is no number leaves out only its own factor.
        showResults(strokeAnswers(0, 2, 1, 1, 2, 0, listOf(0), listOf<Int>(), "high", 1, 1, listOf("", ""), 1, 1, 1))
        // Question 5's answer 2 adds the fruit factor as well.
        assertEquals(listOf(red(R.string.overweight), yellow(R.string.eating_fruit)), riskFactors())
    }

    @Test
    fun withoutResultsTheEmptyStateShowsAndTakeTestGoesBack() {
        activity.goToNavGraph(R.id.nav_results)
        TestSupport.idle()
        // Without stored results, the results view is hidden and the empty layout with its Take
        // test button shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.results_scroll_view).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_assessment_layout).visibility)
        click(R.id.takeTestBtn)
        // Take test switches the bottom navigation back to the home tab.
        assertEquals(R.id.nav_home, activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId)
    }
}
