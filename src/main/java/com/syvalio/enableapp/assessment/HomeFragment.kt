/*
 * Opening screen of the assessment flow. When its view is created, it publishes the Koin-injected
 * assessment array into the activity-shared MainViewModel. The begin button navigates to the
 * assessment title screen, which reads that array by position.
 */
package com.syvalio.enableapp.assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.Assessment
import com.syvalio.enableapp.helpers.DeviceBackPressed
import com.syvalio.enableapp.main.MainViewModel
import kotlinx.android.synthetic.main.fragment_begin_test.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HomeFragment : Fragment(),
    View.OnClickListener,
    DeviceBackPressed {

    private val beginTestViewModel: MainViewModel by sharedViewModel()
    /**
     * Supplied by Koin; its order decides which assessment the title screen treats as first,
     * second and third.
     */
    private val assessments: Array<Assessment> by inject()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_begin_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpOnClickListeners()
        // Set on every view creation, so returning to this screen puts the injected array back
        // into the shared view model.
        beginTestViewModel.assessmentsLiveData.value = assessments
    }

    private fun setUpOnClickListeners() {
        requireView().beginTestBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().beginTestBtn.id -> {
                findNavController().navigate(
                    HomeFragmentDirections.actionBeginTestFragmentToTestTitleFragment()
                )
            }
        }
    }

    override fun onBackPressed(): Boolean 
        = false
}
