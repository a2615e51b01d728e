/*
 * An empty interface that declares no members for implementers.
 */
package com.zoho.creator.framework.interfaces

interface TaskStatusCallback {
}
