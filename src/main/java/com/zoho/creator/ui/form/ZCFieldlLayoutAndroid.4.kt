package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.text.InputFilter
import android.view.Display
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.interfaces.UIProjectHelper

class ZCFieldlLayoutAndroid (context: Context, val zcField:ZCField, val formLayoutType:Int, private val formCardRightLeftMargin:Int) : LinearLayout(context) {

	var v:View? = null

	private var scale = 0f
	private var fragmentContext:Context? = null
	internal var mActivity:AppCompatActivity? = null
	lateinit var fragment:FormFragment
	var recValue:ZCRecordValue? = null
	private var defaultDisplay:Display? = null
	
	companion object {

		/**
		 * A single popup is shared by every field layout, so at most one tooltip is showing at a
		 * time across the form.
		 */
		var toolTipPopUpWindow:PopupWindow? = null
		
	}
	
	@SuppressLint("NewApi")
	private fun setGravityForDisplayName(fieldDisplayName:ZCCustomTextView) {
		val layoutParams = fieldDisplayName.getLayoutParams() as LinearLayout.LayoutParams
		// Layout type 2 aligns the label to the start. Every other layout type aligns it to the
		// end.
		if (formLayoutType == 2) {
			layoutParams.gravity =  Gravity.START
			fieldDisplayName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
			return
		}
		layoutParams.gravity = Gravity.END
		fieldDisplayName.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
	}

	// The value is measured against 40% of the display width left after the card margins.
	private fun measureAndSetFieldValueLayoutMinHeight(fieldDisplayName:ZCCustomTextView) {
		// The width limit is worked out in pixels. For example, with a 1080 px display, a 16 dp
		// margin and a scale of 3, the limit is (1080 - 48) * 0.4 = 412 px.
		fieldDisplayName.measure(View.MeasureSpec.makeMeasureSpec(((defaultDisplay!!.width - ((formCardRightLeftMargin * scale) + 0.5f).toInt()) * 0.4).toInt(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		val nameMeasuredHeight = fieldDisplayName.getMeasuredHeight();
		val fieldLayout = v!!.findViewById<View>(R.id.fieldLayout) as LinearLayout
		// The minimum height is raised only when the label is taller than 48 dp (144 px at a scale
		// of 3). Otherwise the layout's own height is left unchanged.
		if (nameMeasuredHeight > ((48 * scale) + 0.5f).toInt()) {
		 	fieldLayout.setMinimumHeight(nameMeasuredHeight)
		}
	}
	
	fun gainFocusOnTapOfToolTipMessage(toolTipView:View, fieldValueEditText:ZCCustomEditText) {
		toolTipView.setOnClickListener(object:View.OnClickListener {
			override fun onClick(v: View?) {
				fieldValueEditText.requestFocus()
				val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				inputMethodManager.showSoftInput(fieldValueEditText, InputMethodManager.SHOW_IMPLICIT)
			}
		})
	}
	
	private fun setFieldProperties(fieldValueEditText:ZCCustomEditText, mandatoryAlertLayout:LinearLayout) {
		fieldValueEditText.setOnFocusChangeListener(object:View.OnFocusChangeListener {
			override fun onFocusChange(view: View?, hasFocus: Boolean) {
				if(zcField.getDescriptiontype() == 1) {
					if(hasFocus) {
						
						// Any tooltip still open for another field is dismissed before this
						// field's tooltip is built.
						if(ZCFieldlLayoutAndroid.toolTipPopUpWindow != null && ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.isShowing()) {
							ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.dismiss()
						}
						constructToolTipPopupWindow(view!!,false)
					} else {
						if(ZCFieldlLayoutAndroid.toolTipPopUpWindow != null && ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.isShowing()) {
							ZCFieldlLayoutAndroid.toolTipPopUpWindow!!.dismiss()
						}
					}
				}
				if (!fragment.isBackButtonPressed() && mActivity!!.getCurrentFocus() !is ZCCustomEditText) {
					if (fragment.getExtraView() != null) {
						fragment.getExtraView()!!.setVisibility(GONE)
					}
					fragment.setIgnoreOnSoftKeyBoardHideFocusHandling(true)
					val inputManager = mActivity!!.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					inputManager.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
				}
				// The back-press flag is cleared on every focus change, so it affects only the one
				// change that follows it.
				fragment.setBackButtonPressed(false)
				// When focus is lost outside a UI rebuild, the value is validated and committed
				// and the method returns. The steps after this block run in every other case.
				if (!hasFocus && !fragment.isRebuildingUI()) {
					if (zcField.getType() == ZCFieldType.PHONE_NUMBER) {
						val editTextCountryCode = v!!.findViewById<View>(R.id.fieldValueEditTextDialCode) as ZCCustomEditText
						val countryCode = editTextCountryCode.getText().toString()
						val phoneNumberEntered = fieldValueEditText.getText().toString()
						// An empty number counts as valid. The dial code is put in front of the
						// number before it is validated.
						if ((phoneNumberEntered.length <= 0) || ZCFormUtil.validatePhoneNumber(countryCode + phoneNumberEntered)) {
							mandatoryAlertLayout.setVisibility(View.GONE)
						 	clearColorFiter(editTextCountryCode)
						 	clearColorFiter(fieldValueEditText)
							recValue?.setErrorOccured(false)
						} else {
							mandatoryAlertLayout.setVisibility(View.VISIBLE)
							val mandatoryAlertTextView = v!!.findViewById<View>(R.id.mandatoryAlertTextView) as ZCCustomTextView
							mandatoryAlertTextView.setVisibility(View.VISIBLE)
							mandatoryAlertTextView.setText(resources.getString(R.string.form_field_phonenumber_enteravalidphonenumber))
							if (formLayoutType == 1 && fieldValueEditText != null) {
								val headerDrawable = fieldValueEditText.getBackground()
								headerDrawable.mutate()
								headerDrawable.setColorFilter(resources.getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP)
							}
							recValue?.setErrorOccured(true)
						}
					}
					if (zcField.getType() == ZCFieldType.ADDRESS && zcField.isCaptureGeoCoordinates()) {
						// The key includes the field name, so each address field keeps its own
						// entry.
						ZCBaseUtil.setUserObject("ADDRESS_FIELD_COORDINATES_UI_OBJECT" + zcField.getFieldName(), this@ZCFieldlLayoutAndroid)
					} else if (zcField.getType() == ZCFieldType.CURRENCY) {
						val formattedAmount = ZOHOCreator.validateCurrencyValue(fieldValueEditText.getText().toString(), zcField.getNumberFormat())
						if (formattedAmount != null) {
							fieldValueEditText.setText(formattedAmount)
						}
					}
					// recValue must be set by the time this field loses focus outside a rebuild.
					recValue!!.setChoiceValueChange(true, false)
					fragment.checkAndCallOnUserInput(zcField)
					fragment.clearSuggestions()
					return
				}
				fragment.dismissSnackbarIfShowing();
				if (mandatoryAlertLayout.getVisibility() == View.VISIBLE) {
					mandatoryAlertLayout.setVisibility(View.GONE)
					if (zcField.getType() != ZCFieldType.DROPDOWN) {
						clearColorFiter(fieldValueEditText)
					}
				}
				fragment.checkForScannedValuesList(zcField, fieldValueEditText, recValue, this@ZCFieldlLayoutAndroid)
				if (formLayoutType == 2 || formLayoutType == 3) {
					doScroll(view!!)
					setLongPress(false)
				} else if (ZCFieldType.isNumberField(zcField.getType()) || ZCFieldType.PHONE_NUMBER == zcField.getType()) {
					// The focused field and its screen position are recorded only while the
					// keyboard height is still unknown (zero).
					if (ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!) == 0) {
						fragment.setFocusedField(zcField)
						val location = IntArray(2)
						view!!.getLocationOnScreen(location)
						fragment.setfocusedFieldLocation(location[1])
					}
				} else {
					if (ZCFormUtil.getKeyboardHeight(fragmentContext!!) == 0) {
						fragment.setFocusedField(zcField)
						val location = IntArray(2)
						view!!.getLocationOnScreen(location)
						fragment.setfocusedFieldLocation(location[1])
					}
				}
				// While editing, the currency value is shown without thousand separators.
				if (zcField.getType() == ZCFieldType.CURRENCY
						&& zcField.getNumberFormat() != 0
						&& fieldValueEditText.getText().toString().length != 0) {
					val formattedText = fieldValueEditText.getText().toString().replace(ZCField.getThousandSeparatorForFormat(zcField.getNumberFormat()), "")
					fieldValueEditText.setText(formattedText)
				}
			}
		})
		fieldValueEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					val uiHelper = ZCBaseDelegate.getHelper(UIProjectHelper::class.java)
					if (uiHelper.isApplicationDashBoardActivity(mActivity)) {
						uiHelper.makeBottomBarVisibileForApplicationDashBoard(mActivity)
					}
					// Moving focus to this layout takes it off the edit text, which runs the
					// focus-lost validation above.
					this@ZCFieldlLayoutAndroid.requestFocus()
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false
			}
		})
		fieldValueEditText.setOnLongClickListener(object : View.OnLongClickListener {
			override fun onLongClick(v: View?): Boolean {
				setLongPress(true)
				// Returning false leaves the long click unconsumed, so the default long-press
				// behaviour still happens.
				return false
			}
		})
	}

	fun setMaxCharInputFilter(editText:ZCCustomEditText) {
		// Number fields get a digit filter in place of a plain length filter. The currency filter
		// also receives the field's number format.
		if (ZCFieldType.isNumberField(zcField.getType())) {
			if (ZCFieldType.CURRENCY == zcField.getType()) {
				editText.setFilters(arrayOf<InputFilter>(CurrencyDigitsInputFilter(zcField.getMaxChar(), zcField.getMaxDecimalCharLength(), zcField.getNumberFormat())))
			} else {
				editText.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(zcField.getMaxChar(), zcField.getMaxDecimalCharLength())))
			}
		} else {
			editText.setFilters(setMaxChar(zcField.getMaxChar()))
		}
	}

	// Multi-line and rich text fields are not length-limited.
	private fun setMaxChar(maxChar:Int): Array<InputFilter> {
		return if (zcField.getType() != ZCFieldType.MULTI_LINE && zcField.getType() != ZCFieldType.RICH_TEXT) arrayOf<InputFilter>(InputFilter.LengthFilter(maxChar)) else arrayOf<InputFilter>()
	}
}
