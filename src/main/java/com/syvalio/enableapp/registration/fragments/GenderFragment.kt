package com.syvalio.enableapp.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.syvalio.enableapp.R
import com.syvalio.enableapp.registration.RegistrationViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

// Get gender from user
class GenderFragment : Fragment(), View.OnClickListener {
    // shared view model
    val viewModel by sharedViewModel<RegistrationViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gender, container, false)
    }

    // on view created
    // click listeners
    // set up gender spinner
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpOnClickListeners()
        // Listener setup comes first. Both calls need the inflated view from requireView().
        setUpGenderSpinner()

    }
    
    // set up gender spinner
    private fun setUpGenderSpinner() {
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.gender_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.view_reg_dropdown_item)
            // Apply the adapter to the spinner
            requireView().findViewById<Spinner>(R.id.genderSpinner).adapter = adapter
        }
        // Mirrors the chosen item into genderTextView. This also fires for the initial selection,
        // so the label starts filled.
        requireView().findViewById<Spinner>(R.id.genderSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (parent != null) {
                    requireView().findViewById<TextView>(R.id.genderTextView).text = parent.getItemAtPosition(position) as String
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
    }

    private fun setUpOnClickListeners() {
        requireView().findViewById<TextView>(R.id.nextBtn)
            .setOnClickListener(this)

    }
    // on click method
    // handles button click
    override fun onClick(v: View?) {
        when (v?.id) {
            // A null view or any other id falls through without action.
            requireView().findViewById<TextView>(R.id.nextBtn).id -> handleGenderEntry()
        }
    }

    // handle user data entry
    // gather gender selection
    // move to next section
    private fun handleGenderEntry() {
        val spinner = requireView().findViewById<Spinner>(R.id.genderSpinner)

        //  Check if user selected a gender
        if (spinner.selectedItemPosition == 0) {
            Toast.makeText(requireActivity(), getString(R.string.choose_a_gender), Toast.LENGTH_SHORT).show()

            // Stays on this screen and leaves userGender unchanged.
            return
        }

        // The same spinner is looked up again. The cast throws if the item is not a String.
        val entry = requireView().findViewById<Spinner>(R.id.genderSpinner).selectedItem as String
        viewModel.userGender.value = entry

        moveToNextSection()
    }
    // nav to next section
    private fun moveToNextSection() {
        // Flow runs email, then gender, then date of birth, then location, each screen pushing the
        // next.
        val action = GenderFragmentDirections.actionGenderFragmentToDobFragment()
        findNavController().navigate(action)
    }
}
