/*
 * Shows a connection's reusable authorizations and existing connections as one RecyclerView list,
 * with an optional info card, a header per non-empty group and a final "link new account" row.
 * buildItemPositionDetails copies both groups and records where each header sits; getItemViewType
 * maps a position to a row kind from those offsets, and the bind and click code subtract the same
 * offsets to find the item. The caller keeps the selection through updateSelectedOption, typically
 * in response to onItemClicked. Text typed for a selected connection is kept per row in
 * authNameCache and sent with the reuse action.
 */
package com.zoho.creator.ui.base.connection

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ZCBaseUtilKt.getEnvironmentDisplayName
import com.zoho.creator.ui.base.ZCBaseUtilKt.getRoundedSelector
import com.zoho.creator.ui.base.ZCBaseUtilKt.stringFromHtml
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

import java.util.ArrayList

internal class ConnectionAuthOptionsAdapter(
    private val context: Context,
    private val zcApplication: ZCApplication,
    private val connection: ZCConnection,
    private val connectionAuthorizations: ZCConnectionAuthorizations,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks to the host. The adapter never changes the selection on its own; the host decides
     * how to react to each event.
     */
    interface OptionLayoutClickListener {
        fun onLinkNewAccountClicked()
        /**
         * previousAuthorization is the selection at the time of the click, so the host can tell a
         * re-click from a new choice.
         */
        fun onItemClicked(
            view: View,
            previousAuthorization: ZCConnectionAuthorizationData?,
            authorization: ZCConnectionAuthorizationData
        )

        /**
         * alternateAuthName is null for an authorization row and the non-blank typed text for a
         * connection row.
         */
        fun onReuseButtonClicked(
            authorization: ZCConnectionAuthorizationData,
            alternateAuthName: String?
        )
    }

    var listner: OptionLayoutClickListener? = null

    //Just a helper in updating the adapter dynamically
    private var mItemCount: Int = 0

    /**
     * Compared with equals in the bind code to mark the checked row; null means nothing is
     * selected and no reuse button shows.
     */
    var selectedOption: ZCConnectionAuthorizationData? = null
        private set

    /**
     * Copies of the two source groups, filled only by buildItemPositionDetails; row positions are
     * offsets into them.
     */
    private val authorizations = ArrayList<ZCConnectionAuthorizationData>()
    private val connections = ArrayList<ZCConnectionAuthorizationData>()

    /**
     * Read by buildItemPositionDetails and getItemViewType; the group positions are computed only
     * from init, so they reflect this flag's value at construction.
     */
    var isNeedToShowInfoCard: Boolean = true

    /**
     * Position of the authorizations header, or -1 when that group is empty or missing; the
     * group's items follow at +1 to +size.
     */
    private var authorizationsGroupPosition: Int = -1

    /**
     * Same as authorizationsGroupPosition, for the connections header.
     */
    private var connectionsGroupPosition: Int = -1

    private val inflater = LayoutInflater.from(context)

    init {
        buildItemPositionDetails()
    }

    /**
     * Lays out rows in fixed order: info card, authorizations header and items, connections header
     * and items, then the link row. Example with the card shown, 2 authorizations and 3
     * connections: card 0, header 1, items 2-3, header 4, items 5-7, link row 8, so mItemCount is
     * 9. An empty or null group gets no header and keeps its position at -1.
     */
    private fun buildItemPositionDetails() {
        authorizations.clear()
        connections.clear()
        authorizationsGroupPosition = -1
        connectionsGroupPosition = -1
        var newItemCount: Int = if (isNeedToShowInfoCard) {
            1
        } else {
            0
        }
        connectionAuthorizations.authorizations?.let { authorizationsLoc ->
            if (authorizationsLoc.isNotEmpty()) {
                authorizations.addAll(authorizationsLoc)
                authorizationsGroupPosition = newItemCount
                // section header item + authorization items
                newItemCount += authorizationsLoc.size + 1
            }
        }

        connectionAuthorizations.connections?.let { connectionsLoc ->
            if (connectionsLoc.isNotEmpty()) {
                connections.addAll(connectionsLoc)
                connectionsGroupPosition = newItemCount
                // section header item + connection items
                newItemCount += connectionsLoc.size + 1
            }
        }

        // adding link new account item
        newItemCount++

        // assigning mItemCount
        mItemCount = newItemCount
    }

    override fun getItemCount(): Int {
        return mItemCount
    }

    /**
     * Checks run in this order so the info card and the last row win before any header or range
     * test. A position matching none of them falls back to the default type, which
     * onCreateViewHolder turns into an empty View.
     */
    override fun getItemViewType(position: Int): Int {
        if (isNeedToShowInfoCard && position == 0) {
            return VIEW_TYPE_AUTHORIZE_INFO_CARD
        } else if (position == mItemCount - 1) {
            return VIEW_TYPE_LINK_NEW_ACCOUNT
        } else if (position == authorizationsGroupPosition) {
            return VIEW_TYPE_SECTION_HEADER_AUTHORIZATIONS
        } else if (position == connectionsGroupPosition) {
            return VIEW_TYPE_SECTION_HEADER_CONNECTIONS
        } else if (authorizationsGroupPosition != -1 && authorizationsGroupPosition + 1 <= position && authorizationsGroupPosition + authorizations.size >= position) {
            return VIEW_TYPE_AUTHORIZATIONS
        } else if (connectionsGroupPosition != -1 && connectionsGroupPosition + 1 <= position && connectionsGroupPosition + connections.size >= position) {
            return VIEW_TYPE_CONNECTIONS
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {

            VIEW_TYPE_AUTHORIZE_INFO_CARD -> {
                val rootView = inflater.inflate(
                    R.layout.connections_authorize_info_card_layout,
                    parent,
                    false
                )
                // The card's text is fixed here at creation and never rebound, since it depends
                // only on the connection and the app's current environment.
                val infoTextView =
                    rootView.findViewById<View>(R.id.authorize_info_textview) as ZCCustomTextView

                // The card's margins are forced to zero whatever the layout sets.
                rootView.layoutParams?.let { layoutParams ->
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginParams ->
                        marginParams.topMargin = 0
                        marginParams.bottomMargin = 0
                    }
                }
                // Three cases: a workspace without environments uses the production text; an
                // environment-based connection uses production or dev/stage text with the
                // environment name depending on the current environment; otherwise the
                // all-environments text is used.
                infoTextView.text = when {
                    !connection.isWorkspaceHasEnvironment -> stringFromHtml(
                        context.getString(
                            R.string.connections_info_reuseauth_productionenvironment,
                            connection.serviceDisplayName
                        )
                    )

                    connection.isEnvironmentBased -> {
                        if (zcApplication.currentEnvironment == ZCEnvironment.PRODUCTION) {
                            stringFromHtml(
                                context.getString(
                                    R.string.connections_info_reuseauth_productionenvironment,
                                    connection.serviceDisplayName
                                )
                            )
                        } else {
                            stringFromHtml(
                                context.getString(
                                    R.string.connections_info_reuseauth_devstageenv,
                                    connection.serviceDisplayName,
                                    getEnvironmentDisplayName(
                                        context,
                                        zcApplication.currentEnvironment
                                    )
                                )
                            )
                        }
                    }

                    else -> stringFromHtml(
                        context.getString(
                            R.string.connections_info_reuseauth_allenvironment,
                            connection.serviceDisplayName
                        )
                    )
                }

                return NonBindableViewHolder(rootView)
            }

            // Both headers share one layout; the label is chosen in onBindViewHolder from the view
            // type.
            VIEW_TYPE_SECTION_HEADER_AUTHORIZATIONS,
            VIEW_TYPE_SECTION_HEADER_CONNECTIONS -> {
                val rootView = inflater.inflate(
                    R.layout.connection_authoptions_section_header_layout,
                    parent, false
                ) as ZCCustomTextView
                return HeaderViewHolder(rootView)
            }

            VIEW_TYPE_AUTHORIZATIONS -> {
                val rootView = inflater.inflate(
                    R.layout.connection_authorization_option_layout,
                    parent,
                    false
                )
                return AuthorizationsItemViewHolder(rootView).also { viewHolder ->
                    applyDefaultConfigToOptionItemViewHolder(viewHolder)
                    // Reusing an authorization needs no new name, so it passes null.
                    viewHolder.reuseButton.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                onReuseButtonClicked(null)
                            }
                        }
                    )
                }
            }

            VIEW_TYPE_CONNECTIONS -> {
                val rootView = inflater.inflate(
                    R.layout.connection_option_layout,
                    parent,
                    false
                )
                // Listeners are attached once per holder and read adapterPosition at event time,
                // so they stay correct when the holder is recycled to another row.
                return ConnectionsItemViewHolder(rootView).apply {
                    // config item view holder data
                    applyDefaultConfigToOptionItemViewHolder(this)

                    // adding listener for auth name edit text changes
                    this.authNameEditText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        // The cache key is position minus connectionsGroupPosition, so the first
                        // connection row uses key 1. onBindViewHolder reads with the same key to
                        // restore the text after recycling.
                        override fun afterTextChanged(s: Editable?) {
                            updateEnableStateForReuseButton(this@apply.reuseButton, s)
                            authNameCache.put(
                                this@apply.adapterPosition - connectionsGroupPosition,
                                this@apply.authNameEditText.text.toString()
                            )
                        }
                    })

                    // IME done, next or go with non-blank text acts like the reuse button;
                    // returning false otherwise lets the system handle the action.
                    this@apply.authNameEditText.setOnEditorActionListener { v, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                            if (!this@apply.authNameEditText.text.isBlank()) {
                                onReuseButtonClicked(this@apply.authNameEditText.text.toString())
                                return@setOnEditorActionListener true
                            }
                        }
                        return@setOnEditorActionListener false
                    }

                    // Ignores taps when the text is blank, in addition to the disabled state set
                    // by updateEnableStateForReuseButton.
                    this@apply.reuseButton.setOnClickListener {
                        val text = this@apply.authNameEditText.text
                        if (!text.isBlank()) {
                            onReuseButtonClicked(this@apply.authNameEditText.text.toString())
                        }
                    }
                }
            }
            VIEW_TYPE_LINK_NEW_ACCOUNT -> {
                val rootView = inflater.inflate(
                    R.layout.connections_link_new_account_layout,
                    parent, false
                )
                val linkNewAccountContainerView =
                    rootView.findViewById<View>(R.id.link_new_account_container)
                // Wraps the existing background in a ripple selector with corner radius 0.
                linkNewAccountContainerView.background = getRoundedSelector(
                    ContextCompat.getColor(
                        linkNewAccountContainerView.context,
                        R.color.black_ripple_color
                    ),
                    0,
                    linkNewAccountContainerView.background
                )
                linkNewAccountContainerView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            listner?.onLinkNewAccountClicked()
                        }
                    }
                )
                return NonBindableViewHolder(rootView)

            }
            else -> {
                // Fallback for an unmatched view type: a bare View that is never bound.
                val rootView = View(context)
                return NonBindableViewHolder(rootView)
            }
        }
    }

    /**
     * Dims to 0.4 alpha and disables the button for null or whitespace-only text, so the reuse
     * action needs a real name.
     */
    private fun updateEnableStateForReuseButton(reuseButton: View, editable: Editable?) {
        if (editable == null || editable.isBlank()) {
            reuseButton.alpha = 0.4f
            reuseButton.isEnabled = false
        } else {
            reuseButton.alpha = 1f
            reuseButton.isEnabled = true
        }
    }

    /**
     * Does nothing when no option is selected, so the host only receives a reuse event for the
     * current selection.
     */
    private fun onReuseButtonClicked(
        alternateAuthName: String?
    ) {
        selectedOption?.let { selectedOptionLocal ->
            listner?.onReuseButtonClicked(selectedOptionLocal, alternateAuthName)
        }
    }

    /**
     * Shared setup for both item holders: ripple backgrounds and the row click listener. The click
     * resolves the row's data at click time through getAuthorizationDataForAdapterPosition and
     * passes the current selection as the previous one.
     */
    private fun applyDefaultConfigToOptionItemViewHolder(
        viewHolder: AuthorizationsItemViewHolder
    ) {
        viewHolder.itemView.background = getRoundedSelector(
            ContextCompat.getColor(context, R.color.black_ripple_color), 0,
            viewHolder.itemView.background
        )
        viewHolder.itemView.setOnClickListener {
            getAuthorizationDataForAdapterPosition(viewHolder.adapterPosition)?.let { authData ->
                listner?.onItemClicked(it, selectedOption, authData)
            }
        }
        viewHolder.reuseButton.background = getRoundedSelector(
            ContextCompat.getColor(context, R.color.white_ripple_color),
            context.resources.getDimension(R.dimen.connections_auth_reusebtn_radius).toInt(),
            viewHolder.reuseButton.background
        )

    }

    /**
     * ConnectionsItemViewHolder is a subclass of AuthorizationsItemViewHolder, so its branch must
     * stay before the authorizations branch or connection rows would lose their edit-text
     * handling.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                when (getItemViewType(position)) {
                    VIEW_TYPE_SECTION_HEADER_AUTHORIZATIONS -> holder.textView.text =
                        context.getString(R.string.connections_label_authorizations)
                    VIEW_TYPE_SECTION_HEADER_CONNECTIONS -> holder.textView.text =
                        context.getString(R.string.connections_label_connections)
                }
            }
            is ConnectionsItemViewHolder -> {
                // Zero-based index into connections, e.g. connectionsGroupPosition 4 and position
                // 5 gives index 0; getOrNull skips a bind if the lists and positions disagree.
                val connectionPos = position - (connectionsGroupPosition + 1)
                connections.getOrNull(connectionPos)?.let { authData ->
                    bindDefaultDataToOptionItemViewHolder(holder, authData)
                    // The selected connection expands: name margin removed, edit text shown, and a
                    // divider below unless it is the group's last row.
                    if (authData == selectedOption) {
                        (holder.nameTextView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginParams ->
                            marginParams.bottomMargin = 0
                        }
                        if (connectionPos == connections.lastIndex) {
                            holder.dividerView.visibility = View.GONE
                        } else {
                            holder.dividerView.visibility = View.VISIBLE
                        }

                        val editText = holder.authNameEditText
                        // Restores any text typed earlier for this row, or an empty field; setText
                        // also fires the watcher, which rewrites the same cache entry.
                        editText.setText(
                            authNameCache.get(position - connectionsGroupPosition) ?: ""
                        )
                        updateEnableStateForReuseButton(holder.reuseButton, editText.text)
                        editText.visibility = View.VISIBLE
                        // Focus, keyboard and cursor are only set when the field is not already
                        // focused, so rebinding while the user types does not reset the caret or
                        // reopen the keyboard.
                        if (!editText.hasFocus()) {
                            editText.requestFocus()
                            showKeyboard(editText)
                            editText.setSelection(editText.text.length)
                        }
                    } else {
                        (holder.nameTextView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginParams ->
                            marginParams.bottomMargin =
                                context.resources.getDimension(R.dimen.connections_auth_options_bottommargin)
                                    .toInt()
                        }
                        // Unselected connection rows collapse: the name gets its bottom margin
                        // back and the edit text and divider are hidden.
                        holder.authNameEditText.visibility = View.GONE
                        holder.dividerView.visibility = View.GONE
                    }

                }
            }
            is AuthorizationsItemViewHolder -> {
                // Authorization rows have no text field; only the name, radio state and reuse
                // button visibility are bound.
                val authPos = position - (authorizationsGroupPosition + 1)
                authorizations.getOrNull(authPos)?.let { authData ->
                    bindDefaultDataToOptionItemViewHolder(holder, authData)
                }
            }

        }
    }

    private fun showKeyboard(view: View) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Shared by both row kinds; the radio button and reuse button follow the equality check
     * against selectedOption only, so rows must be rebound after the selection changes.
     */
    private fun bindDefaultDataToOptionItemViewHolder(
        viewHolder: AuthorizationsItemViewHolder,
        authData: ZCConnectionAuthorizationData
    ) {
        viewHolder.nameTextView.text = authData.name
        if (authData == selectedOption) {
            viewHolder.reuseButton.visibility = View.VISIBLE
            viewHolder.radioButton.isChecked = true
        } else {
            viewHolder.reuseButton.visibility = View.GONE
            viewHolder.radioButton.isChecked = false
        }
    }


    fun clearSelectedOption() {
        updateSelectedOption(null)
        notifyOptionSelectionChanged()
    }

    /**
     * Rebinds the option rows so the radio buttons, reuse buttons and connection text field match
     * the new selection.
     */
    fun updateSelectedOption(newSelectedOption: ZCConnectionAuthorizationData?) {
        selectedOption = newSelectedOption
        notifyOptionSelectionChanged()
    }

    /**
     * With the info card hidden, position 0 is a header, which does not depend on the selection
     * and so needs no rebind either.
     */
    private fun notifyOptionSelectionChanged() {
        // refreshes every item except the first one and the last one (link new account item)
        notifyItemRangeChanged(1, mItemCount - 2)
    }

    /**
     * Returns null for headers, the info card, the link row and out-of-range positions, which
     * makes the row click listener ignore them.
     */
    private fun getAuthorizationDataForAdapterPosition(position: Int): ZCConnectionAuthorizationData? {
        when (getItemViewType(position)) {
            VIEW_TYPE_AUTHORIZATIONS -> {
                return authorizations.getOrNull(position - (authorizationsGroupPosition + 1))
            }
            VIEW_TYPE_CONNECTIONS -> {
                return connections.getOrNull(position - (connectionsGroupPosition + 1))
            }
        }
        return null
    }

    /**
     * True only for the final item of either group, e.g. position 3 when the authorizations header
     * is at 1 with 2 items.
     */
    internal fun isLastOptionItemPosition(position: Int): Boolean {
        when (getItemViewType(position)) {
            VIEW_TYPE_AUTHORIZATIONS -> {
                return position == authorizationsGroupPosition + authorizations.size
            }
            VIEW_TYPE_CONNECTIONS -> {
                return position == connectionsGroupPosition + connections.size
            }
        }
        return false
    }

    /**
     * Created on first use, when the keyboard is first shown for a selected connection row.
     */
    private val inputMethodManager: InputMethodManager by lazy {
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Keyed by a connection row's 1-based position within its group; entries survive view
     * recycling for the adapter's lifetime.
     */
    private val authNameCache: SparseArray<String> by lazy {
        SparseArray()
    }

    internal class NonBindableViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * Open so ConnectionsItemViewHolder can reuse the radio, name and reuse-button lookups,
     * letting both row kinds share the bind and config helpers.
     */
    open class AuthorizationsItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.radio_button)
        val nameTextView: ZCCustomTextView = itemView.findViewById(R.id.name_textview)
        val reuseButton: View = itemView.findViewById(R.id.reuse_button)

    }

    internal class ConnectionsItemViewHolder(itemView: View) :
        AuthorizationsItemViewHolder(itemView) {
        val authNameEditText: ZCCustomEditText = itemView.findViewById(R.id.authname_edittext)
        val dividerView: View = itemView.findViewById(R.id.divider_view)
    }

    /**
     * The inflated header layout is itself the text view, so it is passed as both the item view
     * and the label.
     */
    internal class HeaderViewHolder(
        val textView: ZCCustomTextView
    ) : RecyclerView.ViewHolder(textView)


    /**
     * View type ids. They must differ from each other and from the default type returned by
     * super.getItemViewType, which marks an unmatched position.
     */
    companion object {

        private const val VIEW_TYPE_AUTHORIZE_INFO_CARD = 1

        private const val VIEW_TYPE_LINK_NEW_ACCOUNT = 2

        private const val VIEW_TYPE_SECTION_HEADER_AUTHORIZATIONS = 3
        private const val VIEW_TYPE_SECTION_HEADER_CONNECTIONS = 4

        private const val VIEW_TYPE_AUTHORIZATIONS = 5
        private const val VIEW_TYPE_CONNECTIONS = 6

    }
}
