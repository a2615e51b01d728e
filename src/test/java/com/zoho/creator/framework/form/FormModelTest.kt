/*
 * Builds form objects by hand and checks the model's own bookkeeping. It covers how a subform
 * field keeps rows made from its default entry or freshly built, and how a rule keeps task fields
 * and per-type criteria without duplicates. It also checks which input fields a lookup's criteria
 * string yields. Only two JSONParserKt helpers are called; no form JSON is parsed.
 */
package com.zoho.creator.framework.form

import com.zoho.creator.framework.model.components.form.TaskCriteria
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCRule
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.JSONParserKt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The form model that JSONParserNew fills: a subform's rows, rules and the fields a lookup's
 * criteria read.
 */
class FormModelTest {

    @Test
    fun subformRows() {
        val qty = ZCField("Qty", ZCFieldType.NUMBER, "Qty")
        qty.recordValue = ZCRecordValue(qty, "1")
        val subForm = ZCForm("owner", "shop", "Items", "Item", -1, false, false, "", "", false, "", "", false, "", false)
        subForm.addFields(listOf(qty))
        val items = ZCField("Items", ZCFieldType.SUB_FORM, "Items")
        items.subForm = subForm
        items.defaultSubFormEntry = ZCRecord(arrayListOf(qty.recordValue!!.newRecordValue))
        // Setting the default entry's value to 2 lets the test tell the row added from the default
        // entry (2) apart from the one built by getNewSubFormEntry (1).
        items.defaultSubFormEntry!!.values[0].value = "2"

        items.addRowToSubform()
        items.addSubFormEntry(items.getNewSubFormEntry(false))

        assertSame(items, subForm.baseSubFormField)
        assertSame(subForm, qty.baseForm)
        assertEquals("owner", subForm.appOwner)
        assertEquals(2, items.subFormEntriesSize)
        assertEquals("2", items.getSubFormEntry(0)!!.values[0].value)
        assertEquals("1", items.getSubFormEntry(1)!!.values[0].value)
        // Positions are expected to count from 1, so the second row reports 2.
        assertEquals(2, items.getSubFormEntry(1)!!.values[0].subFormRecordEntryPosition)
        // An index past the last row returns null instead of throwing.
        assertNull(items.getSubFormEntry(2))
        assertEquals(3, items.getUpdatedAndAddedSubformEntries(true).size)
        items.removeAllSubFormEntries()
        assertEquals(0, items.subFormEntriesSize)
    }

    @Test
    fun ruleListsTakeEachItemOnce() {
        val a = ZCField("A", ZCFieldType.SINGLE_LINE, "A")
        val b = ZCField("B", ZCFieldType.SINGLE_LINE, "B")
        val rule = ZCRule()
        // a is passed twice, and the list is then added to itself. Only a and b should remain, in
        // first-seen order.
        rule.addToTaskFields(listOf(a, b, a))
        rule.addToTaskFields(rule.taskFields)
        val criteria = TaskCriteria("", listOf(), 1)
        // The same criteria is added twice under task type 3 but is expected to be kept once. Type
        // 4 was never used and yields an empty list.
        JSONParserKt.addTaskTypeToRule(3, rule, criteria)
        JSONParserKt.addTaskTypeToRule(3, rule, criteria)
        assertEquals(listOf(a, b), rule.taskFields)
        assertEquals(listOf(criteria), rule.getTaskCriteria(3))
        assertTrue(rule.getTaskCriteria(4).isEmpty())
    }

    @Test
    fun lookupCriteriaAndAiFields() {
        val lookup = ZCField("Customer", ZCFieldType.DROPDOWN, "Customer")
        // Region is read twice and Active is compared with a literal. So the expected filter
        // fields are each input.-prefixed name once, in order of first appearance.
        lookup.lookupCriteriaString = "(Region == input.Region && Active == true) || Owner == input.Sales_Rep || Id == input.Region"
        JSONParserKt.parseAndSetLookupFilterCriteria(lookup)
        assertEquals(listOf("Region", "Sales_Rep"), lookup.lookupFilterFields)
    }
}
