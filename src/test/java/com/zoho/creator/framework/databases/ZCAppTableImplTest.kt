/*
 * Exercises ZCAppTableImpl over a UserDatabase opened for each test, after ZOHOCreator is
 * initialised with the test build configuration. Helpers build applications that differ only in
 * link name, display name, id and creation time, and insert them as one list stamped with an
 * update time. Each test reads back the whole list to check ordering, in-place updates and pruning
 * of rows a later list leaves out.
 */
package com.zoho.creator.framework.databases

import org.robolectric.RuntimeEnvironment

import com.zoho.creator.framework.TestBuildConfiguration
import com.zoho.creator.framework.databases.user.UserDatabase
import com.zoho.creator.framework.databases.user.daos.impl.ZCAppTableImpl
import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.util.Date

/**
 * ZCAppTableImpl on a real SQLite database: a list is inserted, a later list updates the rows
 * it names and prunes the rest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZCAppTableImplTest {

    private lateinit var database: UserDatabase
    private lateinit var appTable: ZCAppTableImpl

    @Before
    fun setUp() {
        ZOHOCreator.init(RuntimeEnvironment.getApplication(), TestBuildConfiguration, null, null)
        database = UserDatabase(RuntimeEnvironment.getApplication(), "user-test.db")
        appTable = ZCAppTableImpl(database)
    }

    @After
    fun tearDown() {
        database.close()
    }

    private fun app(linkName: String, displayName: String, id: String, created: Long): ZCApplication {
        // Every app shares one owner and the workspace ws1. The creation time is in milliseconds,
        // and it drives the ordering that the first test checks.
        val application = ZCApplication("jane", displayName, linkName, false, Date(created))
        application.workspaceId = "ws1"
        application.applicationID = id
        return application
    }

    private fun insert(updatedTime: Long, vararg apps: ZCApplication) {
        // Inserts all apps as a single AppListInfo with the given update time. A later call with a
        // larger time is what the update and prune tests rely on.
        appTable.insertApplicationList(null, AppListInfo(null, false, false, apps.toList()), 1, updatedTime)
    }

    @Test
    fun insertedApplicationsAreListedNewestFirst() {
        // crm is created at 1000 and hr at 2000, so newest first puts hr before crm.
        insert(100, app("crm", "CRM", "1", 1000), app("hr", "HR", "2", 2000))
        val apps = appTable.getAllApplicationList(null)
        assertEquals(listOf("hr", "crm"), apps.map { it.appLinkName })
        assertEquals("jane", apps[0].appOwner)
    }

    @Test
    fun laterListUpdatesKnownRows() {
        insert(100, app("crm", "CRM", "1", 1000))
        // Same link name and id but a new display name: the existing row is expected to change in
        // place, leaving one row.
        insert(200, app("crm", "Sales CRM", "1", 1000))
        assertEquals(listOf("Sales CRM"), appTable.getAllApplicationList(null).map { it.appName })
    }

    @Test
    fun laterListPrunesRowsItDoesNotName() {
        insert(100, app("crm", "CRM", "1", 1000), app("hr", "HR", "2", 2000))
        // The list stamped 200 names only hr, so the crm row from the list stamped 100 is expected
        // to be dropped.
        insert(200, app("hr", "HR", "2", 2000))
        assertEquals(listOf("hr"), appTable.getAllApplicationList(null).map { it.appLinkName })
    }
}
