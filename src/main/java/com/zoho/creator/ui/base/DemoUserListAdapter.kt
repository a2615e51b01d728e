package com.zoho.creator.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zoho.creator.customviews.customrecyclerview.AbstractSectionBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCDemoUserIdNamePair
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Each section is one Group of demo users, with one header row followed by its items. currentUser
 * decides which radio button is checked, and clicking that user does nothing.
 */
class DemoUserListAdapter(private val context: Context, private val demoUsers: List<Group<List<ZCDemoUser>>>, currentUser: ZCDemoUserIdNamePair?) : AbstractSectionBaseAdapter<Group<List<ZCDemoUser>>, ZCDemoUser>() {
    private var currentUser: ZCDemoUserIdNamePair?
    private val inflater: LayoutInflater
    /**
     * When this is null, item clicks are ignored.
     */
    var mItemClickListener: OnItemClickListener? = null

    init {
        this.currentUser = currentUser
        inflater = LayoutInflater.from(context)
    }

    /**
    Returns the number of sections for recycler view after calculating the outer array list of the items and returning its size
    @return:`int[Number of sections]`
     */
    override fun getSectionCount(): Int {
        return demoUsers.size
    }

    /**
     * Only the constructor sets currentUser, so this returns the user passed in at creation.
     */
    fun getCurrentUser(): ZCDemoUserIdNamePair? {
        return currentUser
    }

    /**
    Returns the number of items for the given section index after calculating the array list of the items based on the input index and returning its size
    @return:`int[Number of items]`
     */
    override fun getItemCountForSection(section: Int): Int {
        return demoUsers[section].items.size
    }

    /**
    This method returns an instance of the CustomBaseViewHolder after creating a layout for header view and initializing the header view holder class
    @return:`Instance of CusromBaseViewHolder`
     */
    override fun onCreateViewHolderForSection(parent: ViewGroup?, section: Int): CustomBaseViewHolder {
        // The header is built in code rather than inflated, so its text size, style, colour and
        // margins are all set here.
        val view = ZCCustomTextView(context, null)
        view.setTextSize(16f)
        view.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
        view.setTextColor(ContextCompat.getColor(context, R.color.demousers_section_textcolor))
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = ZCBaseUtil.dp2px(16, context)
        layoutParams.marginEnd = ZCBaseUtil.dp2px(16, context)
        layoutParams.topMargin = ZCBaseUtil.dp2px(16, context)
        layoutParams.bottomMargin = ZCBaseUtil.dp2px(2, context)
        view.layoutParams = layoutParams
        return HeaderViewHolder(view)
    }

    private class HeaderViewHolder(val headerTextField: TextView) : CustomBaseViewHolderWithoutSwipe(headerTextField)

    /**
    This method returns an instance of the CustomBaseViewHolder after creating a layout for list item view and initializing the view holder class
    @return: Instance of the view holder class
     */
    override fun onCreateViewHolderForItem(parent: ViewGroup, section: Int): CustomBaseViewHolder {
        val view = inflater.inflate(R.layout.environment_configure_demo_user_switch_adapter_layout, parent, false)
        val itemHolder = ItemHolder(view)
        itemHolder.radioBtn = view.findViewById(R.id.demo_user_switch_list_item_radioBtn)
        itemHolder.nameTextView = view.findViewById(R.id.demo_user_switch_list_item_name_textview)
        itemHolder.profileDetailsLayout = view.findViewById(R.id.demo_user_switch_list_item_profile_details_layout)
        itemHolder.roleTextView = view.findViewById(R.id.demo_user_switch_list_item_role_textview)
        itemHolder.roleProfileDotView = view.findViewById(R.id.demo_user_switch_list_item_dot_view)
        itemHolder.profileTextView = view.findViewById(R.id.demo_user_switch_list_item_profile_textview)
        itemHolder.adminNotifierTextView = view.findViewById(R.id.demo_user_switch_list_item_myself_textview)
        itemHolder.dividerView = view.findViewById(R.id.demo_user_switch_list_item_selected_user_divider)
        return itemHolder
    }

    private class ItemHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
        lateinit var radioBtn: RadioButton
        lateinit var nameTextView: ZCCustomTextView
        lateinit var profileDetailsLayout: RelativeLayout
        lateinit var roleTextView: ZCCustomTextView
        lateinit var roleProfileDotView: View
        lateinit var profileTextView: ZCCustomTextView
        lateinit var adminNotifierTextView: ZCCustomTextView
        lateinit var dividerView: View
    }

    /**
     * This method is used to set the required data to the instances of the header view field of the header view holder
     */
    override fun onBindViewHolderForSection(holder: CustomBaseViewHolder, section: Int) {
        // This cast relies on every section holder coming from onCreateViewHolderForSection.
        val headerViewHolder = holder as HeaderViewHolder
        val headerInfo = getSection(section)
        headerViewHolder.headerTextField.text = headerInfo.title
    }

    /**
     * This method is used to set the required data to the instances of the field views (such as TextView, ImageView, RadioButton etc.,) in the view holder
     */
    override fun onBindViewHolderForItem(holder: CustomBaseViewHolder, section: Int, position: Int) {
        val itemHolder = holder as ItemHolder
        val demoUser = getItem(section, position)
        itemHolder.nameTextView.text = demoUser.name
        itemHolder.roleTextView.text = demoUser.roleName
        itemHolder.profileTextView.text = demoUser.profileName
        // Holders are recycled, so every visibility is set in both branches. Otherwise a row would
        // keep the state of the user it showed before.
        if (demoUser.roleName.isEmpty()) {
            itemHolder.roleTextView.visibility = View.GONE
            itemHolder.roleProfileDotView.visibility = View.GONE
        } else {
            itemHolder.roleTextView.visibility = View.VISIBLE
            itemHolder.roleProfileDotView.visibility = View.VISIBLE
        }
        // This block must follow the role block. An empty profile hides the dot even when the role
        // is shown. For example, role "Manager" with profile "" shows the role with no dot.
        if (demoUser.profileName.isEmpty()) {
            itemHolder.profileTextView.visibility = View.GONE
            itemHolder.roleProfileDotView.visibility = View.GONE
        } else {
            itemHolder.profileTextView.visibility = View.VISIBLE
        }
        // This reads the visibilities set just above. The details row is hidden only when both
        // role and profile are empty.
        if (itemHolder.roleTextView.visibility == View.GONE && itemHolder.profileTextView.visibility == View.GONE) {
            itemHolder.profileDetailsLayout.visibility = View.GONE
        } else {
            itemHolder.profileDetailsLayout.visibility = View.VISIBLE
        }
        // The row is checked by comparing ids with the current user, not by object identity.
        itemHolder.radioBtn.isChecked = currentUser?.id == demoUser.id
        if (demoUser.isAdmin) {
            itemHolder.adminNotifierTextView.visibility = View.VISIBLE
        } else {
            itemHolder.adminNotifierTextView.visibility = View.GONE
        }
        // An admin row with no role or profile shows the signed-in user's first email address in
        // the role field instead. The dot stays hidden.
        if (demoUser.isAdmin && itemHolder.profileDetailsLayout.visibility == View.GONE) {
            var emailAddress: CharSequence? = null
            val zohoUser = ZOHOCreator.getZohoUser(false)
            if (zohoUser != null) {
                val emailAddresses = zohoUser.emailAddresses
                if (emailAddresses != null) {
                    emailAddress = emailAddresses[0]
                }
            }
            if (emailAddress != null && emailAddress.isNotEmpty()) {
                itemHolder.profileDetailsLayout.visibility = View.VISIBLE
                itemHolder.roleTextView.text = emailAddress
                itemHolder.roleTextView.visibility = View.VISIBLE
            }
        }
        // The divider is hidden on every row.
        itemHolder.dividerView.visibility = View.GONE
        // The listener is replaced on each bind so that it captures this row's user. currentUser
        // is read when the click happens.
        itemHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (demoUser.id == currentUser?.id) {
                    return
                }
                mItemClickListener?.onItemClick(demoUser)
            }
        })
    }

    /**
    This method returns the section (group of demo users) at the given index
    @return: Instance of [Group]
     */
    fun getSection(section: Int): Group<List<ZCDemoUser>> {
        return demoUsers[section]
    }

    /**
    This method returns the demo user at the given position of the given section
    @return: Instance of [ZCDemoUser]
     */
    fun getItem(section: Int, position: Int): ZCDemoUser {
        return demoUsers[section].items[position];
    }

    /**
     * Headers scroll away with the list and do not stay pinned at the top.
     */
    override fun getShouldPinHeader(): Boolean {
        return false
    }

    override fun isHeaderViewAdapter(): Boolean {
        return true
    }

    interface OnItemClickListener {
        /**
         * Despite its name, the parameter is the clicked demo user, not an index.
         */
        fun onItemClick(position: ZCDemoUser)
    }
}
