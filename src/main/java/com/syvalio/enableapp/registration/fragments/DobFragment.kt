package com.syvalio.enableapp.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.syvalio.enableapp.R
import com.syvalio.enableapp.registration.RegistrationViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

// Get Date of Birth from user
class DobFragment : Fragment(), View.OnClickListener {
    // shared view model
    val viewModel by sharedViewModel<RegistrationViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dob, container, false)
    }

    // on view created
    // click listeners
    // set up dob spinner
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both setups call requireView(), so they must run here, once the view exists.
        setUpOnClickListeners()
        setUpDobSpinner()

    }

    // set up click listeners
    private fun setUpOnClickListeners() {
        requireView().findViewById<TextView>(R.id.nextBtn)
            .setOnClickListener(this)

    }
    // on click method
    // handles button click
    override fun onClick(v: View?) {
        when (v?.id) {
            // The clicked view's id is compared with nextBtn's id; a null view matches nothing.
            requireView().findViewById<TextView>(R.id.nextBtn).id -> handleDOBEntry()
        }
    }

    // set up age spinner
    private fun setUpDobSpinner() {
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.dob_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.view_reg_dropdown_item)
            // Apply the adapter to the spinner
            requireView().findViewById<Spinner>(R.id.dob_spinner).adapter = adapter
        }

        // Copies each selection into dobTextView. This includes the spinner's initial selection,
        // so the label is filled before any tap.
        requireView().findViewById<Spinner>(R.id.dob_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (parent != null) {
                    // The cast throws if an array item is not a plain String.
                    requireView().findViewById<TextView>(R.id.dobTextView).text = parent.getItemAtPosition(position) as String
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
    }

    // handle user data entry
    // gather dob selection
    // move to next section
    private fun handleDOBEntry() {
        // Unlike the gender step, any position is accepted here, including the first.
        val entry = requireView().findViewById<Spinner>(R.id.dob_spinner).selectedItem as String
        viewModel.userDob.value = entry

        // Navigates only after storing, so the next screen finds userDob set in the shared model.
        moveToNextSection()
    }
    // nav to next section
    private fun moveToNextSection() {
        val action = DobFragmentDirections.actionDobFragmentToLocationFragment()
        findNavController().navigate(action)
    }
}
