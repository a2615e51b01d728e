/*
 * Parses a version-2 form JSON with JSONParserNew and runs form scripts against a loopback
 * HttpServer. setUp initialises ZOHOCreator without OAuth, stores an http prefix and points the
 * default domain at the server. The library's requests then reach two handlers. One is the script
 * endpoint, which counts calls, keeps the body, waits 300 ms and answers by setting Total to 42.
 * The other returns two lookup options. The tests check the parsed model, that script handling
 * waits for the server's answer and applies its tasks, and that a select-all task loads lookup
 * choices.
 */
package com.zoho.creator.framework.form

import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.zoho.creator.framework.TestBuildConfiguration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FormScriptTest {
    private lateinit var server: HttpServer
    /**
     * Counts hits on the script endpoint; it is atomic because handlers run on the server's pool
     * threads.
     */
    private val calls = AtomicInteger()
    /**
     * These hold the last body and query seen by the handlers, which tests read after the library
     * call returns.
     */
    private var lastBody = ""
    private var lastQuery = ""

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ZOHOCreator.init(app, TestBuildConfiguration, null, null)
        ZOHOCreator.setOAuthImplementationEnabled(false)
        // commit writes the preference synchronously, so the http prefix is in place before any
        // request is built.
        app.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).edit().putString("Prefix", "http://").commit()
        // Port 0 binds any free port; the chosen one is read back from server.address when setting
        // the domain.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/generateJSAPI.do") { ex ->
            calls.incrementAndGet()
            lastBody = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // The 300 ms delay lets scriptStartsThreadAndWaits tell whether the caller waited for
            // this answer.
            Thread.sleep(300)
            val b = """{"tasks":[{"task":"set_variable","field_name":"Total","field_value":"42"}]}""".toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) }; ex.close()
        }
        server.createContext("/api/owner/json/shop/form/Order/lookup/Tags/options/") { ex ->
            lastQuery = ex.requestURI.query ?: ""
            // The second option's text has an accented letter, which the select-all test expects
            // to be flagged on the field.
            val b = """{"options":[{"id":"1","text":"A"},{"id":"2","text":"Bé"}]}""".toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) }; ex.close()
        }
        // A pool of four threads lets handlers run concurrently instead of on the server's single
        // dispatcher thread.
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
        server.start()
        // Set after start, since the port is only known then; the library builds its URLs from
        // this domain.
        ZOHOCreator.setDefaultCreatorDomain("127.0.0.1:" + server.address.port)
    }

    @After
    fun tearDown() { server.stop(0) }

    /**
     * One form covers every case the tests read: a choice field with an initial value, a lookup
     * with criteria on Name, an address with on-user-input, a section, and a subform with two
     * default rows. The rule fires on Color == r, names Total and Note as task fields and adds a
     * task carrying a url. Its data sets Name, Color r and one Items row with ID 5.
     */
    private val formJson = """
    {"meta":{"display_name":"Order","link_name":"Order","is_24_hour_format":true,
      "buttons":[{"display_name":"Submit","link_name":"submit","type":1},{"display_name":"Reset","link_name":"reset","type":2}],
      "field_layout":[
        {"link_name":"Name","display_name":"Name","type":1,"form_component_id":11},
        {"link_name":"Color","display_name":"Color","type":13,"form_component_id":12,"choices":[{"key":"r","value":"Red"},{"key":"g","value":"Green"}],"initial":{"key":"g","value":"Green"}},
        {"link_name":"Tags","display_name":"Tags","type":15,"form_component_id":20,"is_lookup_field":true,"ref_form":"Tag","ref_application":"shop","criteria":"Owner == input.Name"},
        {"link_name":"Total","display_name":"Total","type":4,"form_component_id":13},
        {"link_name":"Addr","display_name":"Addr","type":27,"form_component_id":14,"capture_geo_coordinates":true,"has_on_user_input":true,
          "subfields":[{"column_name":"address_line_1","link_name":"address_line_1","display_name":"Line 1"},
                       {"column_name":"district_city","link_name":"district_city","display_name":"City"}]},
        {"link_name":"Sec","display_name":"Sec","type":34,"form_component_id":15,"is_enabled":true,
          "fields":[{"link_name":"Note","display_name":"Note","type":2,"form_component_id":16}]},
        {"link_name":"Items","display_name":"Items","type":35,"form_component_id":17,"ref_form":"Item","ref_application":"shop","default_rows":2,
          "fields":[{"link_name":"Qty","display_name":"Qty","type":4,"form_component_id":18,"initial":"1"},
                    {"link_name":"Size","display_name":"Size","type":15,"form_component_id":19,"choices":[{"key":"s","value":"S"},{"key":"m","value":"M"}]}]}
      ],
      "rules":[{"condition":"Color == \"r\"","condition_fields":["Color"],"execute_on":1,
        "tasks":[{"task_type":1,"task_config":{"FIELDS":["Total","Note"]}},{"task_type":6,"task_config":{"FIELDS":[],"url":"http://x"}}]}]
    },
    "data":{"Name":"Ann","Color":{"key":"r","value":"Red"},"Items":[{"ID":"5","Qty":"3","Size":[{"key":"m","value":"M"}]}]}}
    """

    @Test
    fun parsesForm() {
        val app = ZCApplication("owner", "shop", "shop", false, null)
        val form = JSONParserNew.parseForFormV2(app, formJson, "shop", "owner", null, false, false)!!
        assertEquals("owner", form.appOwner)
        assertEquals(8, form.fields.size)
        val name = form.getZCFieldByLinkName("Name")!!
        assertEquals("Ann", name.recordValue!!.value)
        assertSame(form, name.baseForm)
        val color = form.getField("Color")!!
        assertEquals("r", color.recordValue!!.choiceValue!!.key)
        // Color is listed in the rule's condition_fields, so it is expected to be marked as a
        // condition field and to carry the rule.
        assertTrue(color.conditionField)
        val rule = color.fieldRule!!
        assertEquals(listOf("Total", "Note"), rule.taskFields.map { it.fieldName })
        assertTrue(rule.openUrlTask)
        val total = form.getField("Total")!!
        assertEquals(1, total.fieldRule!!.getTaskCriteria(1).size)
        // Total, a task field of that rule, is expected to link back to Color as its parent and
        // hold one criteria under task type 1.
        assertEquals(listOf(color), total.fieldRule!!.parentFieldsList)
        val items = form.getField("Items")!!
        assertSame(items, items.subForm!!.baseSubFormField)
        assertEquals("shop", items.subForm!!.appLinkName)
        assertEquals(3, items.subFormEntriesSize)  // 2 default rows + 1 from data
        // Rows built from default_rows take Qty's initial value 1. The data row keeps ID 5 as its
        // record id, reports position 3 and has its Size choice m selected.
        assertEquals("1", items.getSubFormEntry(0)!!.values[0].value)
        assertEquals("5", items.getSubFormEntry(2)!!.recordId)
        assertEquals(3, items.getSubFormEntry(2)!!.values[0].subFormRecordEntryPosition)
        assertEquals("m", items.getSubFormEntry(2)!!.values[1].choiceValues[0].key)
        assertEquals(2, form.buttons.size)
        assertEquals(ZCFieldType.ADDRESS, form.getField("Addr")!!.type)
    }

    @Test
    fun scriptStartsThreadAndWaits() {
        val app = ZCApplication("owner", "shop", "shop", false, null)
        val form = JSONParserNew.parseForFormV2(app, formJson, "shop", "owner", null, false, false)!!
        // Three tasks: an address given as subfields, a value for the Items subform with
        // row_number 1, and an alert.
        val tasks = """{"tasks":[{"task":"set_variable","field_name":"Addr","field_value":{"address_line_1":"1 Main St","district_city":"Springfield"}},
            {"task":"set_variable","field_name":"Items.Qty","field_value":"7","row_number":1},
            {"task":"alert_message","alert_message":"hello"}]}"""
        val start = System.currentTimeMillis()
        // Timing the call shows whether it returned only after the server's 300 ms answer.
        JSONParserNew.parseAndCallFormEventsV2(tasks, form, false, false, false)
        val took = System.currentTimeMillis() - start
        // Exactly one script call is expected, made for Addr. Its body carried the form's current
        // values such as Name, and its answer set Total to 42.
        assertEquals(1, calls.get())
        assertTrue("waited $took", took >= 300)
        assertEquals("42", form.getField("Total")!!.recordValue!!.value)
        // Address subfields are expected to be joined with a comma and a space for display.
        assertEquals("1 Main St, Springfield", form.getField("Addr")!!.recordValue!!.displayValue)
        // row_number 1 is expected to address the first subform row, at index 0.
        assertEquals("7", form.getField("Items")!!.getSubFormEntry(0)!!.values[0].value)
        assertEquals(listOf("hello"), form.alertMessages)
        // The on-user-input thread map is expected to be empty once the call returns.
        assertTrue(JSONParserKt.onUserInputThreadPoolMap.isEmpty())
        assertTrue(lastBody, lastBody.contains("Name=Ann"))
        assertTrue(lastBody, lastBody.contains("fieldName=Addr"))
    }

    @Test
    fun selectAllLoadsLookupChoices() {
        val app = ZCApplication("owner", "shop", "shop", false, null)
        val form = JSONParserNew.parseForFormV2(app, formJson, "shop", "owner", null, false, false)!!
        val tags = form.getField("Tags")!!
        // The criteria Owner == input.Name makes Name the filter field of Tags and registers Tags
        // among Name's dynamic lookup fields.
        assertEquals(listOf("Name"), tags.lookupFilterFields)
        assertTrue(form.getField("Name")!!.dynamicLookupFields.contains(tags))
        // selectall is expected to fetch the options from the lookup endpoint and select every one
        // returned, here keys 1 and 2.
        JSONParserNew.parseAndCallFormEventsV2("""{"tasks":[{"task":"selectall","field_name":"Tags"}]}""", form, false, false, false)
        assertEquals(listOf("1", "2"), tags.recordValue!!.choiceValues.map { it.key })
        assertTrue(tags.choiceListContainsAccentChar)
        // The query is expected to carry Name's current value as the filter input. With both
        // options returned in one answer, the field is expected to be marked as having reached the
        // last of its choices.
        assertTrue(lastQuery, lastQuery.contains("Name=Ann"))
        assertTrue(tags.recordValue!!.isLastReachedForChoices)
    }
}
