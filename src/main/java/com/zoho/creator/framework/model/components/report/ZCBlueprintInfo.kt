package com.zoho.creator.framework.model.components.report

/**
 * The blueprint that a record follows: the blueprint's id, the field that holds the record's
 * stage, the stage the record is in, and the transitions that lead on from it.
 */
class ZCBlueprintInfo(
    val blueprintId: String,
    val blueprintField: String,
    val currentStage: String,
    val transitions: List<ZCBlueprintTransition>
)
