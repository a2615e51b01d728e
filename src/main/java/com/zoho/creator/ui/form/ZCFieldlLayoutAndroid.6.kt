package com.zoho.creator.ui.form

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText

/**
 * One field's row in the form. A formLayoutType of 1 gets its own border handling and a larger gap
 * kept above the keyboard.
 */
public class ZCFieldlLayoutAndroid(context: Context, private val fragment: FormFragment, private val zcField: ZCField, private val formLayoutType: Int) : LinearLayout(context) {
    private var scale: Float = 0.toFloat()
    private var isLongPress: Boolean = false

    private var mActivity: AppCompatActivity? = null

    /**
     * Only for formLayoutType 1: removes any tint from the edit text's background and sets that
     * same drawable back. Other layout types are left untouched.
     */
    fun clearColorFiter(editText: ZCCustomEditText) {
        if (formLayoutType == 1) {
            val layoutBoxBorder = editText.background
            layoutBoxBorder.clearColorFilter()
            editText.setBackgroundDrawable(layoutBoxBorder)
        }
    }

    // Scrolls the form so that the focused field stays above the soft keyboard.
    fun doScroll(editTextView: View) {
        val scrollView = mActivity!!.findViewById<NestedScrollView>(R.id.scrollview)
        val actionLayout = mActivity!!.findViewById<RelativeLayout>(R.id.suggestions_parent_layout)
        fragment.getExtraView()
        val editTextLocation = IntArray(2)
        editTextView.getLocationOnScreen(editTextLocation)
        val activityDecorView = editTextView.rootView
        val decorViewHeight = activityDecorView.height
        var keyboardHeight = 0
        // The gap is given in dp and converted to pixels. At a density of 2.0 it is 90 px for type
        // 1 and 60 px otherwise.
        val whiteSpaceToKeepsuggestionsToShow = if (formLayoutType == 1) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, fragment.resources.displayMetrics)
        } else {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, fragment.resources.displayMetrics)
        }

        // On a long press the keyboard height stays 0. That also zeroes the offset below and sends
        // the flow to the else branch further down.
        if (!isLongPress) {
            // Number and phone fields bring up a number pad, which has a different height from the
            // text keyboard.
            keyboardHeight = if (ZCFieldType.isNumberField(zcField.type) || zcField.type == ZCFieldType.PHONE_NUMBER) {
                ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!)
            } else {
                ZCFormUtil.getKeyboardHeight(mActivity!!)
            }
        }

        //Determine suggestions layout height and offset.
        var offset = 0
        var contentLayoutHeight = 0
        if (actionLayout != null) {
            // UNSPECIFIED measuring gives the layout's natural height even if it has not been laid
            // out yet.
            actionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            contentLayoutHeight = actionLayout.measuredHeight

            // Fallback height for when measuring yields 0.
            if (contentLayoutHeight == 0) {
                contentLayoutHeight = (53 * scale).toInt()
            }
            if (!isLongPress) {
                // The distance to move the suggestions layout down. With a decor height of 2000, a
                // keyboard of 800, a bottom of 300 and a height of 100, the offset is 2000 - 800 -
                // 400 = 800.
                offset = decorViewHeight - keyboardHeight - (actionLayout.bottom + contentLayoutHeight)
            }
        }

        // A keyboard height of 0 means it is not known yet. The window resizes on its own, and the
        // field and its screen Y are stored on the fragment.
        if (keyboardHeight == 0 && !isLongPress) {
            //Keyboard not shown yet: remember the focused field and its position.
            mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            fragment.setFocusedField(zcField)
            fragment.setfocusedFieldLocation(editTextLocation[1])
        }
        else {
            // The window is not resized here, because the code below scrolls the form and moves
            // the suggestions layout itself.
            mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

            fragment.getExtraView()!!.visibility = View.VISIBLE

            // Scrolls only when the field's top falls inside the keyboard plus suggestions band.
            // With a decor height of 2000, a field Y of 1300, a keyboard of 800 and a height of
            // 100, 700 < 900, so it scrolls.
            if (decorViewHeight - editTextLocation[1] < keyboardHeight + contentLayoutHeight) {
                // A no-argument Handler binds to the calling thread's Looper, so this must run on
                // a thread that has one.
                val handler = Handler()
                val runnable = ScrollRunnable(scrollView, keyboardHeight, contentLayoutHeight, decorViewHeight, editTextLocation, whiteSpaceToKeepsuggestionsToShow)
                handler.postDelayed(runnable, 200)
            }

            if (actionLayout != null) {
                val contentLayout = mActivity!!.findViewById<View>(R.id.linearlayout_scrollview) as SoftKeyboardHandledLinearLayout
                val animatorSet = AnimatorSet()


                // The animation goes from 0 to the offset. It is only built here; the delayed
                // runnable receives it along with the set.
                val animation = ObjectAnimator.ofFloat(actionLayout, "translationY", 0f, offset.toFloat())
                // Hidden now; it stays hidden until the runnable posted below runs 200 ms later.
                actionLayout.visibility = View.GONE
                val handler = Handler()
                val runnable = ScrollAnimationRunnable(actionLayout, animatorSet, animation)
                handler.postDelayed(runnable, 200)
            }
        }
    }

    /**
     * A hidden field hides the whole row. Otherwise, for NAME and ADDRESS fields, each sub-field
     * row is shown or hidden by matching subFieldLinkName to the configured label name. Rows with
     * no matching sub-field keep their current visibility.
     */
    fun setFieldVisiblity(zcField: ZCField) {
        if (zcField.isHidden) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE

            if (zcField.type == ZCFieldType.NAME) {

                for (i in 0 until zcField.zcSubFieldsList.size) {
                    val node = zcField.zcSubFieldsList[i]

                    if (node != null) {

                        // The else-if chain means each sub-field affects at most one row.
                        if (zcField.isPrefix && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.prefixLabelName) {
                            val linLayoutPrefix = findViewById(R.id.linLayoutPrefix) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutPrefix.visibility = View.GONE
                            } else
                                linLayoutPrefix.visibility = View.VISIBLE
                        } else if (zcField.isFirstName && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.firstNameLabelName) {
                            val linLayoutfName = findViewById(R.id.linLayoutFirstName) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutfName.visibility = View.GONE
                            } else
                                linLayoutfName.visibility = View.VISIBLE
                        } else if (zcField.isLastName && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.lastNameLabelName) {
                            val linLayoutlName = findViewById(R.id.linLayoutLastName) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutlName.visibility = View.GONE
                            } else
                                linLayoutlName.visibility = View.VISIBLE
                        } else if (zcField.isSuffix && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.suffixLabelName) {
                            val linLayoutSuffix = findViewById(R.id.linLayoutSuffix) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutSuffix.visibility = View.GONE
                            } else
                                linLayoutSuffix.visibility = View.VISIBLE
                        }
                    }
                }
            } else if (zcField.type == ZCFieldType.ADDRESS) {

                for (i in 0 until zcField.zcSubFieldsList.size) {
                    val node = zcField.zcSubFieldsList[i]

                    if (node != null) {
                        if (zcField.isAddressLine1 && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.addressLine1LabelName) {
                            val linLayoutAddr1 = findViewById(R.id.linLayoutAddressLine1) as LinearLayout
                            val linLayoutloc = findViewById(R.id.location_icon_layout) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutAddr1.visibility = View.GONE
                                linLayoutloc.visibility = View.GONE
                            } else {
                                linLayoutAddr1.visibility = View.VISIBLE
                                // The icon is shown only when the map is enabled and the map
                                // permissions are present. Otherwise it keeps whatever visibility
                                // it already had.
                                if (zcField.isMapEnabled && ZCBaseUtil.isRequiredPermissionsForMapAvailable(mActivity)) {
                                    linLayoutloc.visibility = View.VISIBLE
                                }
                            }
                        } else if (zcField.isAddressLine2 && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.addressLine2LabelName) {
                            val linLayoutAdd2 = findViewById(R.id.linLayoutAddressLine2) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutAdd2.visibility = View.GONE
                            } else
                                linLayoutAdd2.visibility = View.VISIBLE
                        } else if (zcField.isDistrictCity && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.districtCityLabelName) {
                            val linLayoutCity = findViewById(R.id.linLayoutCityDistrict) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutCity.visibility = View.GONE
                            } else
                                linLayoutCity.visibility = View.VISIBLE
                        } else if (zcField.isStateProvince && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.stateProvinceLabelName) {
                            val linLayoutState = findViewById(R.id.linLayoutStateProvince) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutState.visibility = View.GONE
                            } else
                                linLayoutState.visibility = View.VISIBLE
                        } else if (zcField.isPostalCode && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.postalCodeLabelName) {
                            val linLayoutPostalCode = findViewById(R.id.linLayoutPostalCode) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutPostalCode.visibility = View.GONE
                            } else
                                linLayoutPostalCode.visibility = View.VISIBLE
                        } else if (zcField.isCountry && zcField.zcSubFieldsList[i].subFieldLinkName == zcField.countryLabelName) {
                            val linLayoutCountry = findViewById(R.id.linLayoutCountry) as LinearLayout
                            if (zcField.zcSubFieldsList[i].isSubFieldHidden) {
                                linLayoutCountry.visibility = View.GONE
                            } else
                                linLayoutCountry.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }
}
