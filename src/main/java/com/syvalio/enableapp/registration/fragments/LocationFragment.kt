/*
 * Final registration step: it reads the location, stores it in the view model shared with the
 * earlier steps, and writes the collected user to Firestore. A button click goes to
 * handleLocationEntry, then saveUserDetails, which disables the button and checks connectivity on
 * an IO coroutine before calling addUserToFirestore. The Firestore listeners either open
 * MainActivity and close this activity, or re-enable the button and show an error. While a save is
 * pending, the disabled button with its loading label is what stops repeated submissions.
 */
package com.syvalio.enableapp.registration.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.syvalio.enableapp.R
import com.syvalio.enableapp.helpers.HelperFunctions
import com.syvalio.enableapp.helpers.User
import com.syvalio.enableapp.main.MainActivity
import com.syvalio.enableapp.registration.RegistrationViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LocationFragment : Fragment(), View.OnClickListener {

    /**
     * Scoped to the activity, so values set by the earlier registration fragments are visible
     * here.
     */
    private val viewModel: RegistrationViewModel by sharedViewModel()
    private val firestore = FirebaseFirestore.getInstance()
    private val logTag = "LocationFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpOnClickListeners()
    }

    private fun setUpOnClickListeners(){
        view!!.findViewById<TextView>(R.id.getStartedBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // The button's id is looked up on each click and compared with the clicked view's id;
            // clicks from any other view fall through.
            view!!.findViewById<TextView>(R.id.getStartedBtn).id ->{
                handleLocationEntry()
            }
        }
    }

    private fun handleLocationEntry(){
        // Trimming first means input made only of spaces counts as blank and shows the toast
        // instead of saving.
        val location = view!!.findViewById<EditText>(R.id.locationEdittext).text.toString().trim()

        if (location.isNotBlank()){
            viewModel.userLocation.value = location
            saveUserDetails()

        } else {
            Toast.makeText(requireActivity(), getString(R.string.location_cannot_be_blank), Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveUserDetails(){

        // Disable the button while the user is being saved
        enableGetStartedBtn(false)

        // Any step whose value is null is stored as an empty string; dateCreated is filled in by
        // the Firestore server when the write lands.
        val user = User(
            name = viewModel.userName.value ?: "",
            email = viewModel.userEmail.value ?: "",
            dob = viewModel.userDob.value ?: "",
            gender = viewModel.userGender.value ?: "",
            location = viewModel.userLocation.value ?: "",
            dateCreated = FieldValue.serverTimestamp()
        )

        // Save the user to Firestore
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The connectivity check runs on the IO dispatcher; UI changes must switch back to
            // Main. Leaving the step cancels what is left of this, as its view is gone.
            if (HelperFunctions().hasInternetConnection()){
                addUserToFirestore(user)
            }
            else{
                // Show a toast
                withContext(Dispatchers.Main) {
                    enableGetStartedBtn(true)
                    Toast.makeText(requireActivity(), getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * This is called from the IO coroutine, but Task listeners added without an executor run on
     * the main thread, so they may touch the view. set replaces any existing document with the
     * same email.
     */
    private fun addUserToFirestore(user: User){
        // Add the user's document, keyed by email
        firestore.collection("users").document(user.email)
            .set(user)
            .addOnSuccessListener {
                // The button stays disabled until one of these listeners runs. A step that the
                // user has left has no view to go on from.
                if (view != null) moveToNextSection()
            }
            .addOnFailureListener { e ->
                if (view != null) {
                    enableGetStartedBtn(true)
                    Toast.makeText(requireActivity(), getString(R.string.unable_to_register_user), Toast.LENGTH_SHORT).show()
                }
                Log.w(logTag, "Error adding document", e)
            }
    }

    private fun moveToNextSection(){
        // Stores the email before leaving; an absent email is saved as an empty string.
        HelperFunctions().saveStringSharedPrefs("userEmail", viewModel.userEmail.value ?: "")

        enableGetStartedBtn(true)

        // Finishing after starting MainActivity removes the registration screens, so Back does not
        // return to them.
        requireActivity().startActivity<MainActivity>()
        requireActivity().finish()

        HelperFunctions().saveBooleanSharedPrefs("registrationDone", true)
    }

    private fun enableGetStartedBtn(enable: Boolean){
        view!!.findViewById<TextView>(R.id.getStartedBtn).apply {
            isEnabled = enable

            text = if (!enable){
                getString(R.string.loading)
            } else{
                getString(R.string.get_started)
            }
        }
    }
}
