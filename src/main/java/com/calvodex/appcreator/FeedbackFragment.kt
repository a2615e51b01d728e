package com.calvodex.appcreator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

/**
 * The feedback form of FeedbackActivity: the application that the feedback is about (a tap opens
 * SelectFeedbackApplicationFragment over the form, which sets FeedbackViewModel's
 * editAccessApplication and goes back) and the message. The toolbar's send action (action_done)
 * sends them through FeedbackViewModel; a blank message or no application is refused with a
 * message, and a sent feedback closes the screen.
 */
class FeedbackFragment : Fragment() {

    private lateinit var viewModel: FeedbackViewModel
    private lateinit var applicationTextView: TextView
    private lateinit var messageEditText: EditText
    private var isSending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_feedback, container, false)
        setHasOptionsMenu(true)
        applicationTextView = view.findViewById(R.id.feedbackApplicationTextView)
        messageEditText = view.findViewById(R.id.feedbackMessageEditText)
        view.findViewById<View>(R.id.feedbackApplicationLayout).setOnClickListener {
            showApplicationList()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isSending = savedInstanceState?.getBoolean(STATE_IS_SENDING) ?: false
        viewModel = ViewModelProvider(requireActivity()).get(FeedbackViewModel::class.java)
        viewModel.editAccessApplication.observe(viewLifecycleOwner, Observer { application ->
            applicationTextView.text = application?.appName
        })
        viewModel.feedbackSent.observe(viewLifecycleOwner, Observer { sent ->
            if (sent == null || !isSending) {
                return@Observer
            }
            isSending = false
            if (sent) {
                Toast.makeText(requireContext(), R.string.feedback_message_sent, Toast.LENGTH_SHORT).show()
                requireActivity().finish()
            } else {
                Toast.makeText(requireContext(), R.string.commonerror_erroroccured, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Kept only across a configuration change, where the activity's FeedbackViewModel and its send survive.
        outState.putBoolean(STATE_IS_SENDING, isSending && requireActivity().isChangingConfigurations)
    }

    /** The list lies over the form (added, not replacing it), so the form's menu stays for it to hide. */
    private fun showApplicationList() {
        parentFragmentManager.beginTransaction()
            .add(R.id.fragment_container, SelectFeedbackApplicationFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_feedback, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            sendFeedback()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sendFeedback() {
        if (isSending) {
            return
        }
        val message = messageEditText.text.toString().trim()
        val application = viewModel.editAccessApplication.value
        if (message.isEmpty()) {
            Toast.makeText(requireContext(), R.string.feedback_message_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (application == null) {
            Toast.makeText(requireContext(), R.string.feedback_message_selectapp, Toast.LENGTH_SHORT).show()
            return
        }
        isSending = true
        Toast.makeText(requireContext(), R.string.feedback_message_sending, Toast.LENGTH_SHORT).show()
        viewModel.sendFeedback(application, message)
    }

    companion object {
        private const val STATE_IS_SENDING = "isSending"

        fun newInstance(): Fragment {
            return FeedbackFragment()
        }
    }
}
