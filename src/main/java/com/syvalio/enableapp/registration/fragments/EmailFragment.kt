/*
 * Collects an email on the Next click, trims it, and rejects blank or malformed input with a
 * toast. A valid value is stored in the activity-shared RegistrationViewModel, and the fragment
 * then navigates to the gender fragment. onViewCreated wires the button, and onClick dispatches to
 * handleEmailEntry, which alone writes userEmail and navigates.
 */
package com.syvalio.enableapp.registration.fragments

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.syvalio.enableapp.R
import com.syvalio.enableapp.registration.RegistrationViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

// Get email from user
class EmailFragment : Fragment(), View.OnClickListener {
    /**
     * Koin's sharedViewModel gives the activity-scoped instance, so the email written here is seen
     * by the other registration fragments.
     */
    val viewModel: RegistrationViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpOnClickListeners()
    }

    private fun setUpOnClickListeners() {
        requireView().findViewById<TextView>(R.id.nextBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only a click on nextBtn is handled; any other id falls through and does nothing.
            requireView().findViewById<TextView>(R.id.nextBtn).id -> handleEmailEntry()
        }
    }

    // handle email entry
    // get entry
    // validate entry the entry
    // update view model
    private fun handleEmailEntry() {
        val entry = requireView().findViewById<EditText>(R.id.emailEdittext).text.toString().trim()
        val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(entry).matches()
        when {
            // Blank is checked before format, so an empty field gets the blank message rather than
            // the invalid one.
            entry.isBlank() -> {
                Toast.makeText(requireActivity(), getString(R.string.email_cannot_be_blank), Toast.LENGTH_SHORT).show()
                return
            }
            !isEmailValid -> {
                Toast.makeText(requireActivity(), getString(R.string.email_address_not_valid), Toast.LENGTH_SHORT).show()
                // Returning early skips navigation and leaves userEmail at its previous value,
                // initially "".
                return
            }
            else -> viewModel.userEmail.value = entry
        }

        moveToNextSection()
    }
    // nav to next section
    private fun moveToNextSection() {
        val action = EmailFragmentDirections.actionEmailFragmentToGenderFragment()
        findNavController().navigate(action)
    }
}
