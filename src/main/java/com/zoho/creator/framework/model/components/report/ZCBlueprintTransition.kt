package com.zoho.creator.framework.model.components.report

/**
 * One transition of a record's blueprint: its id and name, whether it is done, its description,
 * and the confirmation asked before it runs (its text and the labels of its two buttons, all empty
 * when there is none).
 */
class ZCBlueprintTransition(
    val transitionId: String,
    val transitionName: String,
    val isCompleted: Boolean,
    val description: String,
    val hasConfirmation: Boolean,
    val confirmationText: String,
    val mandatoryButtonText: String,
    val nullButtonText: String
)
