/*
 * Runs ZOHOCreatorNew calls and FileUploader against a loopback HttpServer whose handlers record
 * each request and answer with fixed JSON. setUp initialises ZOHOCreator without OAuth, points its
 * private directory at the app's files dir, stores an http prefix and sets the default domain to
 * the server. The tests can then assert on exactly what was sent. The last two tests send nothing.
 * They evaluate rule conditions against form values and write an offline entry with subform rows
 * through RecordsDBHelper.
 */
package com.zoho.creator.framework.utils

import android.content.Context
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zoho.creator.framework.TestBuildConfiguration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.FileUploader
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.calvodex.appcreator.RecordsDBHelper
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress

/**
 * ZOHOCreatorNew and FileUploader against a loopback server: the user's details (then from the
 * cache), a form's meta with its set-value rule, a record delete, a V2 file upload; and the
 * encrypted files and rule conditions of ZOHOCreatorFormUtil.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZOHOCreatorNewTest {

    private lateinit var server: HttpServer
    /**
     * Each entry holds the method, path, ? and raw query, then a newline and the body. Handlers
     * run off the test thread, so writes are synchronized, and tests use single() so that exactly
     * one request is also checked.
     */
    private val requests = ArrayList<String>()
    private val app = ZCApplication("owner", "shop", "shop", false, null)

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        ZOHOCreator.init(context, TestBuildConfiguration, null, null)
        ZOHOCreator.setOAuthImplementationEnabled(false)
        // The library's private directory is pointed at the test app's files dir before any call
        // writes there.
        ZCFileUtil.userPrivateDirectory = context.filesDir
        context.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).edit().putString("Prefix", "http://").commit()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        answer("/api/v2/user", """{"code":3000,"details":{"display_name":"Ann","full_name":"Ann Lee","zuid":"7","email_id":"ann@example.com"}}""")
        answer("/api/v2/owner/shop/form/Order/meta", formJson)
        answer("/api/v2/owner/shop/report/All_Orders", """{"code":3000,"result":[{"code":3000,"data":{"ID":"1"},"message":"Deleted"},{"code":3000,"data":{"ID":"2"},"message":"Deleted"}]}""")
        answer("/api/v2/owner/shop/form/Order/field/Doc/upload", """{"code":3000,"data":{"filepath":"/up/a.txt","filename":"a.txt"}}""")
        server.start()
        ZOHOCreator.setDefaultCreatorDomain("127.0.0.1:" + server.address.port)
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun answer(path: String, body: String) {
        server.createContext(path) { exchange: HttpExchange ->
            val sent = exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
            synchronized(requests) {
                requests.add(exchange.requestMethod + " " + exchange.requestURI.path + "?" + (exchange.requestURI.rawQuery ?: "") + "\n" + sent)
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
    }

    /**
     * Color r with Qty 5 meets the first rule (5 > 2), so Note should be set to red order. The
     * second rule needs Color g, so Size stays empty.
     */
    private val formJson = """
    {"code":3000,"meta":{"display_name":"Order","link_name":"Order",
      "buttons":[{"display_name":"Submit","link_name":"submit","type":1}],
      "field_layout":[
        {"link_name":"Color","display_name":"Color","type":13,"form_component_id":12,"choices":[{"key":"r","value":"Red"},{"key":"g","value":"Green"}]},
        {"link_name":"Qty","display_name":"Qty","type":4,"form_component_id":13},
        {"link_name":"Note","display_name":"Note","type":1,"form_component_id":14},
        {"link_name":"Size","display_name":"Size","type":1,"form_component_id":15}
      ],
      "rules":[
        {"condition":"Color == \"r\" && (Qty > 2 || Qty == 0)","condition_fields":["Color","Qty"],"execute_on":1,
          "tasks":[{"task_type":14,"task_config":{"FIELDS":["Note"],"VALUES":{"Note":"red order"}}}]},
        {"condition":"Color == \"g\"","condition_fields":["Color"],"execute_on":1,
          "tasks":[{"task_type":14,"task_config":{"FIELDS":["Size"],"VALUES":{"Size":"green size"}}}]}
      ]},
     "data":{"Color":{"key":"r","value":"Red"},"Qty":"5"}}
    """

    @Test
    fun userDetailsComeFromTheServerThenFromTheCache() {
        // Deleting the cache file forces the first call to go to the server, and afterwards the
        // file must exist.
        ZCFileUtil.userInfoJSONFile.delete()
        val user = ZOHOCreatorNew.getZOHOUserObject(true)!!
        assertEquals("Ann", user.displayName)
        assertTrue(ZCFileUtil.userInfoJSONFile.exists())
        // With the server stopped, the second call, passed false, can only succeed from the cached
        // file.
        server.stop(0)
        assertEquals("Ann Lee", ZOHOCreatorNew.getZOHOUserObject(false)!!.fullName)
    }

    @Test
    fun formMetaRunsItsSetValueRules() {
        val component = ZCComponent(app, ZCComponentType.FORM, "Order", "Order", 1)
        // The form is expected to become ZOHOCreator.currentForm and to be fetched with one GET
        // carrying formAccessType=1.
        val form = ZOHOCreatorNew.getSelectedFormV2(component, false)
        assertSame(form, ZOHOCreator.currentForm)
        assertEquals(1, form.formType)
        assertEquals("red order", form.getField("Note")!!.recordValue!!.value)
        assertEquals("", form.getField("Size")!!.recordValue!!.value)
        assertTrue(requests.single().startsWith("GET /api/v2/owner/shop/form/Order/meta?"))
        assertTrue(requests.single().contains("formAccessType=1"))
    }

    @Test
    fun severalRecordsAreDeletedByCriteria() {
        val report = ZCReport(app, "All Orders", "All_Orders", 1)
        // The two ids are expected to become one criteria, (ID == 1 || ID == 2), sent in the body
        // of a single DELETE. Per-record answers of code 3000 mean no error.
        val result = ZOHOCreatorNew.performDeleteRecords(report, listOf("1", "2"))
        assertFalse(result.isError)
        val request = requests.single()
        assertTrue(request, request.startsWith("DELETE /api/v2/owner/shop/report/All_Orders?"))
        assertTrue(request, request.contains("\"criteria\":\"(ID == 1 || ID == 2)\""))
    }

    @Test
    fun fileIsUploadedAndItsServerPathKept() {
        val form = ZCForm(app, "Order", "Order", 1)
        // The upload path is built from the app owner, app link name, form and field, giving
        // /api/v2/owner/shop/form/Order/field/Doc/upload.
        val field = ZCField("Doc", ZCFieldType.FILE_UPLOAD, "Doc")
        form.addFields(listOf(field))
        val value = ZCRecordValue(field, "")
        field.recordValue = value
        value.fileName = "a.txt"
        // The file content comes from an in-memory stream, and the value is marked as selected
        // before the upload.
        value.fileValue = ByteArrayInputStream("hello file".toByteArray())
        value.isFileSelected = true
        FileUploader.uploadFileForFieldAction(field)
        // The filepath from the server's answer is expected to be stored as the value's file id.
        assertEquals("/up/a.txt", value.fileValueId)
        val request = requests.single()
        assertTrue(request, request.startsWith("POST /api/v2/owner/shop/form/Order/field/Doc/upload?"))
        assertTrue(request, request.contains("filename=\"a.txt\""))
        // The body is multipart with ***** as its boundary. The file part names a.txt, and its
        // bytes end just before the closing boundary.
        assertTrue(request, request.contains("\r\n\r\nhello file\r\n--*****--"))
    }

    @Test
    fun ruleConditionsReadTheFormsValues() {
        val form = ZCForm(app, "Order", "Order", 1)
        val name = ZCField("Name", ZCFieldType.SINGLE_LINE, "Name")
        val qty = ZCField("Qty", ZCFieldType.NUMBER, "Qty")
        form.addFields(listOf(name, qty))
        name.recordValue = ZCRecordValue(name, "Annabel")
        qty.recordValue = ZCRecordValue(qty, "10")
        // input.Name and bare Name both read the field's value, and Qty's 10 is compared as a
        // number with 9 and with 10.0.
        assertTrue(RuleCondition.evaluate("input.Name.startsWith(\"Ann\") && Qty >= 9", form))
        assertFalse(RuleCondition.evaluate("!(Qty == 10.0) || Name == \"Bob\"", form))
        assertTrue(RuleCondition.evaluate("Qty > 9 && Name != \"\"", form))
        // A field the form lacks and a condition that does not parse are both expected to give
        // false rather than throw.
        assertFalse(RuleCondition.evaluate("Missing == 1", form))
        assertFalse(RuleCondition.evaluate("Qty == (", form))
    }

    @Test
    fun offlineEntryKeepsValuesAndTheAddedSubformRows() {
        val helper = RecordsDBHelper(RuntimeEnvironment.getApplication())
        // The offline insert is expected to write through this helper, so the test can read the
        // rows back from it.
        ZOHOCreator.setRecordsDBHelper(helper)
        val form = ZCForm(app, "Order", "Order", 1)
        val name = ZCField("Name", ZCFieldType.SINGLE_LINE, "Name")
        val color = ZCField("Color", ZCFieldType.DROPDOWN, "Color")
        val tags = ZCField("Tags", ZCFieldType.MULTISELECT, "Tags")
        val note = ZCField("Note", ZCFieldType.SINGLE_LINE, "Note")
        val items = ZCField("Items", ZCFieldType.SUB_FORM, "Items")
        form.addFields(listOf(name, color, tags, note, items))
        name.recordValue = ZCRecordValue(name, "Ann")
        color.recordValue = ZCRecordValue(color, ZCChoice("r", "Red"))
        tags.recordValue = ZCRecordValue(tags, listOf(ZCChoice("a", "A"), ZCChoice("b", "B")))
        note.recordValue = ZCRecordValue(note, "")
        // Note is hidden, so the stored row is expected to name it under ZC_FORM_HIDDEN_FIELDS.
        note.hidden = true
        val item = ZCForm("owner", "shop", "Item", "Item", -1, false, false, "", "", false, "", "", false, "", false)
        val qty = ZCField("Qty", ZCFieldType.NUMBER, "Qty")
        item.addFields(listOf(qty))
        items.subForm = item
        items.recordValue = ZCRecordValue(items, "")
        // One new row without a record id and one carrying id 5; child rows go to the table named
        // by the parent table plus the subform's form name.
        items.addSubFormEntry(ZCRecord(listOf(ZCRecordValue(qty, "3"))))
        items.addSubFormEntry(ZCRecord("5", listOf(ZCRecordValue(qty, "4"))))

        // Stores the form as an add with record id 100 in the table zc_shop_owner_Order.
        ZOHOCreatorNew.insertIntoOfflineTable(form, "add", "100", "zc_shop_owner_Order", "0")

        val row = helper.readValueFromTableWithRecId("zc_shop_owner_Order", "100")!!
        assertEquals("Ann", row["Name"])
        assertEquals("r", row["Color"])
        // Multi-select keys a and b are joined with the #@zc_comma@# separator rather than a plain
        // comma.
        assertEquals("a#@zc_comma@#b", row["Tags"])
        assertEquals("Note", row["ZC_FORM_HIDDEN_FIELDS"])
        val rowId = row["Items"]!!
        // Items is expected to hold a single child row id, and that row's Qty is 3. So only the
        // newly added row is stored, not the one carrying record id 5.
        assertFalse(rowId.contains(","))
        assertEquals("3", helper.readValueFromTableWithRecId("zc_shop_owner_Order_Item", rowId)!!["Qty"])
    }
}
