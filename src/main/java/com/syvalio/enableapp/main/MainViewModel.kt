package com.syvalio.enableapp.main

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvalio.enableapp.database.EnableAppDatabase
import com.syvalio.enableapp.helpers.Assessment
import com.syvalio.enableapp.helpers.BarthelAssessmentAnswer
import com.syvalio.enableapp.helpers.CheckedAnswer
import com.syvalio.enableapp.helpers.CurrentAssessment
import com.syvalio.enableapp.helpers.DbGoals
import com.syvalio.enableapp.helpers.Goal
import com.syvalio.enableapp.helpers.GoalTypes
import com.syvalio.enableapp.helpers.Goals
import com.syvalio.enableapp.helpers.GoalsListCallingFragment
import com.syvalio.enableapp.helpers.Question
import com.syvalio.enableapp.helpers.StrokeAssessmentAnswer
import com.syvalio.enableapp.helpers.WellBeingAssessmentAnswer
import com.syvalio.enableapp.helpers.barthelAssessmentAnswerSize_
import com.syvalio.enableapp.helpers.convertGoalsToDbGoals
import com.syvalio.enableapp.helpers.strokeAssessmentAnswerSize_
import com.syvalio.enableapp.helpers.wellbeingAssessmentAnswerSize_
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class MainViewModel : ViewModel(), KoinComponent {
    /**
     * Declared before enableAppDataBase because property initializers run top to bottom, and the
     * database is built from this context during construction.
     */
    private val context: Context by inject()

    val assessmentsLiveData: MutableLiveData<Array<Assessment>> = MutableLiveData()
    val assessmentLiveData = MutableLiveData<Assessment>()
    val questionLiveData = MutableLiveData<Question>()

    /**
     * Fourteen default answers, one slot per wellbeing answer, so indexed updates never run past
     * the end.
     */
    val wellbeingAnswerLiveData =
        MutableLiveData<MutableList<WellBeingAssessmentAnswer>>(
            MutableList(wellbeingAssessmentAnswerSize_) { WellBeingAssessmentAnswer(0, 1, false) }
        )

    /**
     * Sized like wellbeingAnswerLiveData (14); change both lengths together.
     */
    val wellbeingAnswers = MutableLiveData<MutableList<Pair<String, String>>>(
        MutableList(wellbeingAssessmentAnswerSize_) { Pair("", "") }
    )

    /**
     * Ten default Barthel answer slots.
     */
    val barthelAnswerLiveData =
        MutableLiveData<MutableList<BarthelAssessmentAnswer>>(
            MutableList(barthelAssessmentAnswerSize_) { BarthelAssessmentAnswer(0, 0, false) }
        )
    /**
     * Sized like barthelAnswerLiveData (10); change both lengths together.
     */
    val barthelAnswers = MutableLiveData<MutableList<Pair<String, String>>>(
        MutableList(barthelAssessmentAnswerSize_) { Pair("", "") }
    )
    /**
     * Fifteen default stroke answer slots.
     */
    val strokeAnswerLiveData = MutableLiveData<MutableList<StrokeAssessmentAnswer>>(
        MutableList(strokeAssessmentAnswerSize_) { StrokeAssessmentAnswer(0, 0, false) }
    )
    /**
     * Sized like strokeAnswerLiveData (15); change both lengths together.
     */
    val strokeAnswers = MutableLiveData<MutableList<Pair<String, String>>>(
        MutableList(strokeAssessmentAnswerSize_) { Pair("", "") }
    )

    /**
     * These back the answers shown in the RecyclerView.
     * The first holds the selected id for answer view type 1.
     * The second holds the selection state of each option.
     */
    val answerViewType1SelectedId = MutableLiveData(0)
    /**
     * Starts with one placeholder entry, so the list is never empty before real options are set.
     */
    val multipleSelectionViewResource = MutableLiveData<List<CheckedAnswer>>(
        mutableListOf(CheckedAnswer("DefaultText", false))
    )

    /**
     * keep this updated with the current assessment that the user is performing
     */
    val currentAssessment = MutableLiveData<CurrentAssessment>()

    /**
     * Keeps track of a picked item heart disease tickbox
     */
    val heartDiseaseChecked: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Keep track of whether the Stroke assessment is done or not.
     */
    val strokeAssessmentDone: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Keep track of whether the Barthel assessment is done or not.
     */
    val barthelAssessmentDone: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Keep track of whether the Wellbeing assessment is done or not.
     */
    val wellbeingAssessmentDone: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Get the database, and repository that oversees it
     */
    private val enableAppDataBase = EnableAppDatabase.getDatabase(context, viewModelScope)
    /**
     * Must stay after enableAppDataBase and before goalsFromDB, which calls this repository while
     * the ViewModel is being constructed.
     */
    private val mainRepository = MainRepository(enableAppDataBase)

    /**
     * These hold the result text of each assessment.
     */
    val strokeResultString = MutableLiveData("")
    val barthelResultString = MutableLiveData("")
    val wellbeingResultString = MutableLiveData("")

    /**
     * These will hold the value of the last assessment results
     */
    val barthelResultScore = MutableLiveData(0)
    /**
     * Starts at 14, unlike barthelResultScore, which starts at 0.
     */
    val wellbeingResultScore = MutableLiveData(14)

    /**
     * These keep track of the stored goals and the goals currently being worked on
     */
    val goalsFromDB: LiveData<List<DbGoals>> =
        mainRepository.goalsFromDb
    val currentGoals = MutableLiveData<Goals>()
    val currentGoalsType = MutableLiveData<GoalTypes>()
    val goalsListCallingFragment = MutableLiveData<GoalsListCallingFragment>()
    val goalsURLDisplayToggle = MutableLiveData(false)
    val goalToDeleteId = MutableLiveData<Int>() // used to confirm the deletion of a goal

    val goalsListItemDetailViewResource = MutableLiveData<List<Goal>>()

    /**
     * Flags that the user navigated from the results screen to set their goals.
     */
    val isNavFromResultsToSetGoals = MutableLiveData(false)

    /**
     * The conversion runs at once on the caller's thread, but the save runs in viewModelScope, so
     * this returns before the write finishes and the write is cancelled if the ViewModel is
     * cleared first.
     */
    fun updateGoalInDatabase(goals: Goals) {
        val goalsDb = convertGoalsToDbGoals(goals)
        viewModelScope.launch {
            mainRepository.updateGoals(goalsDb)
        }
    }
}
