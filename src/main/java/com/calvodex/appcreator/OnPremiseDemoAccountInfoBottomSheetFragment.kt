package com.calvodex.appcreator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheet behind the info icon of the server-URL field: what to type there, and a way to open
 * the demo server instead.
 */
class OnPremiseDemoAccountInfoBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.onpremise_demo_account_info_bottomsheet, container, false)
        view.findViewById<Button>(R.id.onpremise_demo_account_open_button).setOnClickListener {
            dismiss()
            (activity as? SplashScreenForOnPremise)?.openDemoAccount()
        }
        return view
    }
}
