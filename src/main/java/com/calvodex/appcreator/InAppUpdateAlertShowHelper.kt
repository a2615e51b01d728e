/*
 * Interface with no members, used as the parameter type of checkForAppUpdate.
 */
package com.calvodex.appcreator

interface InAppUpdateAlertShowHelper {
}
