package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.TaskCriteria
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCRule
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds form rules from the V2 rules JSON and links them to the given fields and buttons. A field
 * or button keeps one ZCRule in fieldRule or buttonRule across every rule object, so later rule
 * objects extend the same ZCRule.
 */
class JSONParserNew {
    companion object{

        /**
         * Returns every distinct ZCRule made while parsing, plus standalone open-URL and
         * success-message rules for tasks whose condition is empty. It mutates the given fields
         * and buttons: conditionField, fieldRule and buttonRule.
         */
        @Throws(ZCException::class)
        fun parseForRulesV2(rulesArray: JSONArray, zcFields: List<ZCField>, isChildApp: Boolean, buttonsList: List<ZCButton> ): List<ZCRule> {
            val allRules = arrayListOf<ZCRule>()
            try {
                val iterationCount = rulesArray.length()
                for(rI in 0 until iterationCount) {
                    val ruleObj = rulesArray.getJSONObject(rI)
                    val allConditionFields =  arrayListOf<String>()
                    val allConditionFieldsList = arrayListOf<ZCField>()

                    val allApplicableRules = arrayListOf<ZCRule>()
                    val allTaskFields = arrayListOf<ZCField>()

                    val allTaskButtons = arrayListOf<ZCButton>()

                    // A missing execute_on key leaves 0.
                    var executeOnInt = 0
                    if(ruleObj.has("execute_on")){
                        executeOnInt =  ruleObj.getInt("execute_on")
                    }

                    var taskConditionStr = ""
                    // Only a present but empty "condition" marks the rule as applying to all
                    // records. A missing key keeps it false.
                    var allRecordTaskBool = false
                    if(ruleObj.has("condition")){
                        taskConditionStr = ruleObj.getString("condition")
                        if(taskConditionStr == ""){
                            allRecordTaskBool = true
                        }
                    }

                    if(ruleObj.has("condition_fields")){
                        val conditionFields = ruleObj.get("condition_fields")  as JSONArray

                        for(cF in 0 until conditionFields.length()){
                            val fieldCount = zcFields.size
                            for(fC in 0 until fieldCount) {
                                val zcField = zcFields[fC]
                                // A condition entry matches a field by its plain name, or for NAME
                                // and ADDRESS fields by "fieldName.subLabel". For example, an
                                // ADDRESS field "Addr" whose postal-code label is "zip" matches
                                // "Addr.zip".
                                if(zcField.fieldName == conditionFields.get(cF) as String
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.prefixLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.firstNameLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.lastNameLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.NAME && zcField.fieldName+"."+ zcField.suffixLabelName == conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.addressLine1LabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.addressLine2LabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.districtCityLabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.stateProvinceLabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.postalCodeLabelName== conditionFields.get(cF) as String)
                                    || (zcField.type == ZCFieldType.ADDRESS && zcField.fieldName+"."+zcField.countryLabelName== conditionFields.get(cF) as String)) {
                                    // A field named by several entries, such as two sub-parts of
                                    // one NAME field, is listed only once.
                                    if (!allConditionFieldsList.contains(zcField)) {
                                        zcField.conditionField = true
                                        allConditionFieldsList.add(zcField)
                                    }
                                }
                            }
                            // The raw entry is kept even when no field matched it, so the criteria
                            // still lists every condition name.
                            allConditionFields.add(conditionFields.get(cF) as String)
                        }
                    }

                    // One TaskCriteria object is shared by every task of this rule object, so the
                    // url, message and set-values written below all land on it.
                    val taskCriteria = TaskCriteria(taskConditionStr, allConditionFields, executeOnInt)
                    taskCriteria.allRecordTask = allRecordTaskBool

                    if(ruleObj.has("tasks")){
                        val allTasks = ruleObj.get("tasks") as JSONArray
                        // Shared by all tasks of this rule object and filled in task order. A
                        // later task's value for the same field overwrites an earlier one.
                        val allSetValuesHashMap = hashMapOf<String, String>()
                        for(aT in 0 until allTasks.length()){
                            // Reset for each task, so the VALUES lookup below only reads fields
                            // named in this task's FIELDS.
                            val allTaskListValues = arrayListOf<String>()
                            val taskObj = allTasks.get(aT) as JSONObject

                            var taskType = 0
                            if(taskObj.has("task_type")){
                                taskType = taskObj.getInt("task_type")
                            }
                            if(taskObj.has("task_config")){
                                val taskConfig = taskObj.getJSONObject("task_config")

                                if(taskConfig.has("FIELDS")){
                                    val fieldsJSONArray = taskConfig.getJSONArray("FIELDS")

                                    for(aFI in 0 until fieldsJSONArray.length()){
                                        allTaskListValues.add(fieldsJSONArray.getString(aFI))
                                        var isFieldMatched = false
                                        // The scan does not stop at the first hit: every field
                                        // with this exact name gets the task.
                                        for(zCFI in 0 until zcFields.size){
                                            val zcField = zcFields[zCFI]
                                            if(zcField.fieldName == fieldsJSONArray.getString(aFI)){
                                                if(!allTaskFields.contains(zcField)) {
                                                    allTaskFields.add(zcField)
                                                }

                                                // A rule is created only once per field and added to
                                                // allRules only then. Only a newly created rule
                                                // joins allApplicableRules, and only when the
                                                // condition is empty.
                                                var fieldsRule = zcField.fieldRule
                                                if(fieldsRule == null){
                                                    fieldsRule = ZCRule()
                                                    allRules.add(fieldsRule)
                                                    if(allRecordTaskBool){
                                                        allApplicableRules.add(fieldsRule)
                                                    }
                                                }
                                                JSONParserKt.addTaskTypeToRule(taskType, fieldsRule, taskCriteria)
                                                zcField.fieldRule = fieldsRule
                                                isFieldMatched = true
                                            }
                                        }

                                        // Falls back to a bare sub-label without the "fieldName."
                                        // prefix. With the field above, a FIELDS entry "zip"
                                        // matches "Addr".
                                        if(!isFieldMatched) {
                                            val fieldName = fieldsJSONArray.getString(aFI)

                                            for(zCFI in 0 until zcFields.size){
                                                val zcField = zcFields[zCFI]
                                                if((zcField.type == ZCFieldType.ADDRESS && (zcField.addressLine1LabelName == fieldName ||
                                                            zcField.addressLine2LabelName == fieldName ||
                                                            zcField.districtCityLabelName == fieldName ||
                                                            zcField.stateProvinceLabelName == fieldName ||
                                                            zcField.postalCodeLabelName == fieldName ||
                                                            zcField.countryLabelName == fieldName || zcField.fieldName== fieldName))
                                                    || (zcField.type == ZCFieldType.NAME && (zcField.prefixLabelName == fieldName
                                                            || zcField.firstNameLabelName == fieldName
                                                            || zcField.lastNameLabelName == fieldName
                                                            || zcField.suffixLabelName == fieldName || zcField.fieldName == fieldName))
                                                ) {
                                                    if(!allTaskFields.contains(zcField)) {
                                                        allTaskFields.add(zcField)
                                                    }

                                                    var fieldsRule = zcField.fieldRule
                                                    if(fieldsRule == null){
                                                        fieldsRule = ZCRule()
                                                        allRules.add(fieldsRule)
                                                        if(allRecordTaskBool){
                                                            allApplicableRules.add(fieldsRule)
                                                        }
                                                    }
                                                    JSONParserKt.addTaskTypeToRule(taskType, fieldsRule, taskCriteria)
                                                    zcField.fieldRule = fieldsRule
                                                    isFieldMatched = true
                                                }
                                            }
                                        }

                                        // Buttons are only checked for child apps, and only after
                                        // neither field pass matched, by linkName.
                                        if(!isFieldMatched){
                                            if(isChildApp) {
                                                for (bC in 0 until buttonsList.size) {
                                                    val zcButton = buttonsList[bC]

                                                    if (zcButton.linkName == fieldsJSONArray.getString(aFI)
                                                        && !allTaskButtons.contains(zcButton)) {
                                                        allTaskButtons.add(zcButton)
                                                        var buttonRule = zcButton.buttonRule
                                                        if (buttonRule == null) {
                                                            buttonRule = ZCRule()
                                                            allRules.add(buttonRule)
                                                            if(allRecordTaskBool){
                                                                allApplicableRules.add(buttonRule)
                                                            }
                                                        }
                                                        JSONParserKt.addTaskTypeToRule(taskType, buttonRule, taskCriteria)
                                                        zcButton.buttonRule = buttonRule
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                                // Runs after FIELDS, since it only reads names collected into
                                // allTaskListValues.
                                if(taskConfig.has("VALUES")) {
                                    val valuesJSONObj = taskConfig.getJSONObject("VALUES")
                                    for (aList in 0 until allTaskListValues.size) {
                                        val taskField = allTaskListValues[aList]
                                        if (valuesJSONObj.has(taskField)) {
                                            val valueForField = valuesJSONObj.getString(taskField)
                                            allSetValuesHashMap.put(taskField, valueForField)
                                        }
                                    }
                                }
                                // Checking if task is of type open url
                                if(taskConfig.has("url")){
                                    val url = taskConfig.getString("url")
                                    // Task type 6 is open URL. Without a "url" key nothing is
                                    // recorded for it.
                                    if(taskType.equals(6)){
                                        taskCriteria.openUrlValue = url
                                        // With an empty condition the URL task gets its own rule,
                                        // tied to no field.
                                        if(allRecordTaskBool){
                                            val openUrlRule = ZCRule()
                                            openUrlRule.openUrlTask = true
                                            openUrlRule.addOpenUrlTaskList(taskCriteria)
                                            allRules.add(openUrlRule)
                                        }else {
                                            // Otherwise it goes onto each condition field's rule.
                                            // With no matched condition fields the URL is recorded
                                            // only on taskCriteria.
                                            if (allConditionFieldsList.size > 0) {
                                                for (acF in 0 until allConditionFieldsList.size) {
                                                    val conditionField = allConditionFieldsList[acF]
                                                    var fieldsRule = conditionField.fieldRule
                                                    if (fieldsRule == null) {
                                                        fieldsRule = ZCRule()
                                                        allRules.add(fieldsRule)
                                                    }
                                                    fieldsRule.openUrlTask = true
                                                    fieldsRule.addOpenUrlTaskList(taskCriteria)
                                                    conditionField.fieldRule = fieldsRule
                                                }
                                            }
                                        }
                                    }
                                }

                                // Checking if task is of type success message
                                if(taskConfig.has("success_message")){
                                    val successMsgValue = taskConfig.getString("success_message")
                                    // Task type 5 is success message, handled the same way as the
                                    // URL task above.
                                    if(taskType.equals(5)){
                                        taskCriteria.successMessageValue = successMsgValue
                                        if(allRecordTaskBool){
                                            val successMessageRule = ZCRule()
                                            successMessageRule.successMessageTask = true
                                            successMessageRule.addSuccessMessageTaskList(taskCriteria)
                                            allRules.add(successMessageRule)

                                        }else {
                                            if (allConditionFieldsList.size > 0) {
                                                for (acF in 0 until allConditionFieldsList.size) {
                                                    val conditionField = allConditionFieldsList[acF]
                                                    var fieldsRule = conditionField.fieldRule
                                                    if (fieldsRule == null) {
                                                        fieldsRule = ZCRule()
                                                        allRules.add(fieldsRule)
                                                    }
                                                    fieldsRule.successMessageTask = true
                                                    fieldsRule.addSuccessMessageTaskList(taskCriteria)
                                                    conditionField.fieldRule = fieldsRule
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // Adding setvalues hashMap to task criteria
                            if(taskType.equals(14)){
                                taskCriteria.setValuesHashMap = allSetValuesHashMap
                            }
                        }
                    }

                    // Adding every rule to condition and task fields
                        if(allConditionFieldsList.size > 0) {
                            for (acF in 0 until allConditionFieldsList.size) {
                                val conditionField = allConditionFieldsList[acF]
                                var conditionRule = conditionField.fieldRule
                                if (conditionRule == null) {
                                    conditionRule = ZCRule()
                                    allRules.add(conditionRule)
                                }
                                conditionRule.conditionFieldObjects = allConditionFieldsList
                                conditionRule.addToTaskFields(allTaskFields)
                                if(isChildApp) {
                                    conditionRule.addToTaskButtons(allTaskButtons)
                                }
                                conditionField.fieldRule = conditionRule
                            }
                        }else{
                            // With no matched condition fields, the task fields go only to the
                            // rules first created by this rule object with an empty condition.
                            for (aR in 0 until allApplicableRules.size) {
                                val allApRule = allApplicableRules[aR]
                                allApRule.addToTaskFields(allTaskFields)
                                if(isChildApp) {
                                    allApRule.addToTaskButtons(allTaskButtons)
                                }
                            }
                        }
                }

                // Setting parent fields list to every rule
                for(aR in 0 until allRules.size){
                    val rule = allRules[aR]
                    val allTaskFields = rule.taskFields
                    val allConditionFields = rule.conditionFieldsObjects
                    for(aTF in 0 until allTaskFields.size){
                        val taskField = allTaskFields[aTF]
                        val fieldRule = taskField.fieldRule!!
                        fieldRule.addParentFieldsList(allConditionFields)

                        val allTasksFieldsList = fieldRule.taskFields
                        val allParentFieldList = fieldRule.parentFieldsList
                        if(allTasksFieldsList.size > 0) {
                            // Adding every task field to rules field list
                            for (aTL in 0 until allTasksFieldsList.size) {
                                val addField = allTasksFieldsList[aTL]
                                // Pulls in the task fields of a task field's own rule, skipping
                                // ones already listed or listed as that rule's parents.
                                if(!(allTaskFields.contains(addField) || allParentFieldList.contains(addField))){
                                    allTaskFields.add(addField)
                                }
                            }
                        }
                    }
                    rule.addToTaskFields(allTaskFields)
                }
            }catch (e: JSONException){
                // Rules parsed so far are returned
            }
            return allRules
        }

        /**
         * With setValues true, builds and returns a ZCRecord holding one new value per field,
         * including fields absent from dataObject. With setValues false, it parses into each
         * field's existing recordValue and returns null. Every field must already have a
         * recordValue.
         */
        fun parseAndSetFieldValuesV2(dataObject: JSONObject, zcFields: List<ZCField>, setValues: Boolean): ZCRecord? {
            val allValues = arrayListOf<ZCRecordValue>()
            var recId = "0"
            if (dataObject.has("ID")) {
                val objType = dataObject.get("ID")
                // Only String and Long IDs are kept. Any other type, or a missing key, gives "0".
                recId = when (objType) {
                    is String -> objType as String
                    is Long -> objType.toString()
                    else -> "0"
                }
            }
            for (zF in 0 until zcFields.size) {
                val zcField = zcFields[zF]
                if (dataObject.has(zcField.fieldName)) {
                    if(setValues){
                        var newRecordValue = zcField.recordValue!!.newRecordValue
                        parseRecordValueV2(zcField, newRecordValue, dataObject)
                        allValues.add(newRecordValue)
                    }else{
                        val recordValue = zcField.recordValue!!
                        parseRecordValueV2(zcField, recordValue, dataObject)
                    }
                }else{
                    // Absent keys still add a value, so the record has an entry for every field.
                    if(setValues){
                        val newRecordValue = zcField.recordValue!!.newRecordValue
                        allValues.add(newRecordValue)
                    }
                }
            }
            var returnRecord: ZCRecord? = null
            if(setValues) {
                // Ordering values by the order of the fields

                val allSortValuesList = arrayListOf<ZCRecordValue>()
                // Orders values by field order, using the first value whose field name matches.
                // Because allValues is built in the same order, this keeps that order.
                for (zF in 0 until zcFields.size) {
                    for (aV in 0 until allValues.size) {
                        val value = allValues[aV]
                        if (value.field.fieldName == zcFields[zF].fieldName) {
                            allSortValuesList.add(value)
                            break
                        }
                    }
                }
                returnRecord = ZCRecord(recId, allSortValuesList)
            }
            // Null when setValues is false.
            return returnRecord
        }
    }
}
