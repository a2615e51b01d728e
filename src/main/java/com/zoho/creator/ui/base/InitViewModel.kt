package com.zoho.creator.ui.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

/** Top-level form of ZCBaseUtilKt.initViewModel, which the form module imports by name. */
fun initViewModel(activity: AppCompatActivity, viewModel: BaseViewModel, rootView: View) {
    ZCBaseUtilKt.initViewModel(activity, viewModel, rootView)
}
