/*
 * First registration step: a click on the next button reads and trims the name, stores it in the
 * shared RegistrationViewModel, and navigates to the email step. A blank name shows a toast and
 * keeps the user on this step.
 */
package com.syvalio.enableapp.registration.fragments

import android.os.Bundle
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

class NameFragment : Fragment(), View.OnClickListener {

    /**
     * Shared with the activity, so later steps, including LocationFragment, read the name set
     * here.
     */
    val viewModel: RegistrationViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpOnClickListeners()
    }

    private fun setUpOnClickListeners(){
        view!!.findViewById<TextView>(R.id.nextBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            view!!.findViewById<TextView>(R.id.nextBtn).id ->{
                handleNameEntry()
            }
        }
    }

    private fun handleNameEntry(){
        // Trimmed before the blank check, so spaces alone count as empty.
        val name = view!!.findViewById<EditText>(R.id.nameEdittext).text.toString().trim()

        if (name.isNotBlank()){
            viewModel.userName.value = name
            moveToNextSection()

        } else {
            Toast.makeText(requireActivity(), getString(R.string.name_cannot_be_blank), Toast.LENGTH_SHORT).show()
        }
    }

    private fun moveToNextSection(){
        // Navigates with the action id only; the name travels through the view model, not as an
        // argument.
        val action = NameFragmentDirections.actionNameFragmentToEmailFragment()
        findNavController().navigate(action)
    }
}
