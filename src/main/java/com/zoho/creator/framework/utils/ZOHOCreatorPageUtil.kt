/*
 * Fetches the content of page components from the server: rendered HTML, markup strings, updated
 * markup for chosen elements and data for listed elements. It also runs page functions and relays
 * JS widget requests. Most fetches follow one path: build parameters from the component's
 * queryString, add "zc_deviceinfo" for the "sampleowner" owner if it is missing, then pick a URL
 * builder and a NetworkUtil call by ZOHOCreator.isV2API(). An empty response, or the HTML "no such
 * view" text, becomes a ZCException that carries the request URL and API details. The object keeps
 * no state; behaviour depends only on the global API version setting and the component passed in.
 */
package com.zoho.creator.framework.utils

import android.util.Base64
import android.util.Base64OutputStream

import com.zoho.creator.framework.api.PageAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest
import com.zoho.creator.framework.model.components.page.ZCJSWidgetResponse
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.network.PostURLResponse

import java.io.ByteArrayOutputStream
import java.util.Arrays

import org.json.JSONArray

object ZOHOCreatorPageUtil {


    /**
     * Rejects components of any type other than PAGE with a type-2 exception before any network
     * call is made.
     */
    @Throws(ZCException::class)
    fun getHtmlView(comp: ZCComponent):ZCHtmlView{
        if (comp.type != ZCComponentType.PAGE) {
            throw ZCException(
                ZOHOCreator.resourceString.getString("an_error_has_occured"),
                2, ZOHOCreator.resourceString.getString("trying_to_fetch_view_details_but_not_a_view")
            )
        }

        // The second argument is true unless the component is inline. The returned list must be
        // mutable, because parameters are added to it below.
        val componentQueryCommands = ZOHOCreator.getQueryStringParams(comp.queryString,!comp.isZMLInlineComponent)

        // This app owner needs the device info parameter on page requests
        if(comp.appOwner == "sampleowner" && !isDeviceInfoAddedToPageUrl(componentQueryCommands)){
            // The isDeviceInfoAddedToPageUrl check stops a second zc_deviceinfo entry when the
            // queryString already carries one.
            componentQueryCommands.add(BasicNameValuePair("zc_deviceinfo","Android"));
        }

        val htmlFetchURL: URLPair
        val htmlViewSource: String
        // V2 fetches by GET and extracts the HTML from the response with XMLParserKt; V1 posts the
        // parameters and uses the body as the HTML.
        if(ZOHOCreator.isV2API()){
            htmlFetchURL = PageAPI.V2.getPageURL(comp, componentQueryCommands)
            htmlViewSource = XMLParserKt.getHTMLContentForPage(NetworkUtil.postURLUsingGETMethod(htmlFetchURL, "Html Page content fetch api"))

        }else{
            htmlFetchURL =
                PageAPI.V1.htmlViewURL(
                    comp.appLinkName,
                    comp.componentLinkName,
                    comp.appOwner,
                    componentQueryCommands,
                )
            htmlViewSource = NetworkUtil.postURL(
                htmlFetchURL.url, htmlFetchURL.nvPair
            )
        }
        // A body containing this text becomes a type-7 exception whose message holds the fetch URL
        // with its parameters.
        if (htmlViewSource.contains("There is no such view in")) {
            throw ZCException(
                ZOHOCreator.resourceString.getString("an_error_has_occured"),
                7,
                ZOHOCreator.resourceString.getString("unable_to_get")+ ZOHOCreator.getURLStringForException(
                    htmlFetchURL.url,
                    componentQueryCommands
                )
            ).apply { setApiDetails("Fetch html page",htmlFetchURL.zcApi) }
        }else {
            // comp.type!! cannot fail here, because the type was checked to be PAGE at the top.
            return ZCHtmlView(
                comp.appOwner,
                comp.appLinkName,
                comp.type!!,
                comp.componentName,
                comp.componentLinkName,
                htmlViewSource
            )
        }

    }

    /**
     * When cacheResponse is true, a non-empty response is written to the page's cache file before
     * it is returned. An empty response is never cached and raises a type-2 exception.
     */
    @Throws(ZCException::class)
    fun getZMLStringForPage(pageComponent: ZCComponent, cacheResponse: Boolean):String{
        val queryStringParams = ZOHOCreator.getQueryStringParams(
            pageComponent.queryString,
            !pageComponent.isZMLInlineComponent
        )
        if(pageComponent.appOwner == "sampleowner" && !isDeviceInfoAddedToPageUrl(queryStringParams)){
            queryStringParams.add(
                BasicNameValuePair(
                    "zc_deviceinfo","Android"
                )
            );
        }

        var pageFetchURL:URLPair
        // Both branches send the request by GET through postURLUsingGETMethod; only the URL
        // builder differs.
        if(ZOHOCreator.isV2API()){
            pageFetchURL = PageAPI.V2.getPageURL(pageComponent,queryStringParams)
        }else{
            pageFetchURL = PageAPI.V2.getZMLPageFetchURL(
                pageComponent,
                queryStringParams
            )
        }

        val responseString = NetworkUtil.postURLUsingGETMethod(
            pageFetchURL, "Page content fetch api"
        )



        if (responseString.isNotEmpty()) {
            if(cacheResponse){
                ZOHOCreator.writeResponseToFile(
                    responseString, ZOHOCreator.getFileToCachePage(
                        pageComponent
                    )
                )
            }
            return responseString
        } else {
            throw ZCException(
                ZOHOCreator.resourceString.getString("an_error_has_occured"),
                2, "\n" + "Empty ZML response " + "\n" + ZOHOCreator.getURLStringForException(
                    pageFetchURL.url,
                    pageFetchURL.nvPair
                )
            ).apply { setApiDetails("Fetch ZML page",pageFetchURL.zcApi) }
        }
    }

    /**
     * A null component or null elementIds returns "" without a request.
     */
    @Throws(ZCException::class)
    fun getUpdatedZMLForElements(component: ZCComponent?, elementIds:Array<String>?):String{
        if(component != null && elementIds != null){
            val queryStringParams = ZOHOCreator.getQueryStringParams(
                component.queryString,
                !component.isZMLInlineComponent
            )
            if(component.appOwner == "sampleowner" && !isDeviceInfoAddedToPageUrl(queryStringParams)){
                queryStringParams.add(
                    BasicNameValuePair(
                        "zc_deviceinfo","Android"
                    )
                )
            }
            // Arrays.toString gives "[e1, e2]" for {"e1","e2"}, with no quotes around the ids. An
            // empty array still sends "[]".
            val strArrayElementIds = Arrays.toString(elementIds);
            queryStringParams.add(
                BasicNameValuePair(
                    "elementIds",strArrayElementIds))

            var updatedZMLFetchURL:URLPair
            var responseString:String
            // V2 fetches by GET; the other branch posts the URL's parameters.
            if(ZOHOCreator.isV2API()){
                updatedZMLFetchURL = PageAPI.V2.getUpdatedZMLFetchURL(
                    component,
                    queryStringParams
                )
                responseString = NetworkUtil.postURLUsingGETMethod(updatedZMLFetchURL, "Get updated XML for Page")
            }else{
                updatedZMLFetchURL = PageAPI.V2.getUpdatedZMLFetchTempURL(
                    component,
                    queryStringParams
                )
                responseString = NetworkUtil.postURL(
                    updatedZMLFetchURL.url, updatedZMLFetchURL.nvPair
                )
            }

            // An empty body raises a type-2 exception; any other body is returned as is.
            if (responseString.isNotEmpty()) {
                return responseString
            } else {
                throw ZCException(
                    ZOHOCreator.resourceString.getString("an_error_has_occured"),
                    2, "\n" + "Error occurred while fetching updated ZML response for related elements" + "\n" + ZOHOCreator.getURLStringForException(
                        updatedZMLFetchURL.url,
                        updatedZMLFetchURL.nvPair
                    )
                ).apply { setApiDetails("Fetch updated ZML page",updatedZMLFetchURL.zcApi) }
            }
        }
        return ""
    }

    /**
     * Posts with the URL pair's headers and parses the body into a ZCCustomFunctionResponse.
     * Unlike the fetches above, an empty body is not checked here.
     */
    @Throws(ZCException::class)
    fun executePageFunction(zcComponent : ZCComponent, elementId:String, functionName:String?, params:String?): ZCCustomFunctionResponse {
        val executeFunctionURLPair = PageAPI.V2.getExecuteFunctionURLForZMLPage(zcComponent,elementId,functionName,params)
        val str = NetworkUtil.postURL(executeFunctionURLPair.url,executeFunctionURLPair.nvPair,executeFunctionURLPair.headers)
        return JSONParserKt.parseForZMLFunctionReturnValues(str)
    }

    /**
     * Only builds the URL pair; no request is sent.
     */
    fun getMyLibraryImageSourceDownloadUrlPairForPage(zcComponent: ZCComponent,fileName:String): URLPair {
       return PageAPI.V2.getMyLibraryImageSourceDownloadUrlForPage(zcComponent,fileName)
    }

    /**
     * Matches on the parameter name only, so an existing zc_deviceinfo with any value counts. A
     * null list gives false.
     */
    private fun isDeviceInfoAddedToPageUrl(componentQueryCommands : MutableList<BasicNameValuePair>?):Boolean{

       if(componentQueryCommands == null){
           return false
       }
       for(i in 0 until componentQueryCommands.size){
           var nameValuePair:BasicNameValuePair = componentQueryCommands[i]
           if( nameValuePair.name == "zc_deviceinfo"){
               return true
           }
       }
        return false

    }

    /**
     * Any ZCException thrown inside is caught rather than rethrown, so the caller always receives
     * a ZCJSWidgetResponse built from whatever response was recorded.
     */
    fun getResponseForJSWidgetRequest(zcComponent : ZCComponent, request: ZCJSWidgetRequest):ZCJSWidgetResponse{
        var jsWidgetResponse:ZCJSWidgetResponse
        var postURLResponse : PostURLResponse? = null
        try {
            val jsWidgetTempURL =
                PageAPI.getURLForJSWidgetRequest(zcComponent, request)
            when(request.operationType){
                "upload" ->{

                    val fileInputStream = request.fileInputStream
                    // An upload without a stream sends nothing, leaves postURLResponse null and
                    // ends as ("", 0).
                    if (fileInputStream != null) {
                        postURLResponse = NetworkUtil.uploadFile(
                            jsWidgetTempURL,
                            fileInputStream,
                            request.fileName
                        )
                    }

                }
                "download" -> {



                    // The download passes through Base64OutputStream, so the buffer collects
                    // Base64 text with no line breaks, not raw bytes.
                    val outputStream = ByteArrayOutputStream()
                    postURLResponse = NetworkUtil.downloadFile(
                        jsWidgetTempURL,
                        Base64OutputStream(
                            outputStream,
                            Base64.NO_WRAP
                        ),
                        DownloadStreamCallback(outputStream)
                    )

                    // Only on status 200 does the encoded buffer replace the response body.
                    if(postURLResponse.statusCode == 200){
                        postURLResponse.response = outputStream.toString()
                    }


                }
                else -> {
                    postURLResponse = NetworkUtil.postUrlHttpMethod(
                        jsWidgetTempURL,
                        "Js widget request api",
                        request.method,
                        request.requestBody,
                        false
                    )
                }
            }
        }catch (zcException:ZCException){
            // Type 1 is reported as status -1 with an empty body. Other types leave
            // postURLResponse as it was, which is null if the failure came before any assignment,
            // giving status 0.
            if(zcException.type == 1){
                postURLResponse = PostURLResponse("",-1,null)
            }
        }

        // These defaults are returned when no response was recorded: status 0 and an empty body.
        var responseCode = 0;
        var responseString = ""
        postURLResponse?.let {
            responseCode = it.statusCode
            responseString =   it.response
            // A 200 body is Base64-encoded here, so "ok" becomes "b2s="; download bodies are
            // skipped because they are already encoded. Bodies with other statuses are returned
            // unencoded.
            if(responseCode == 200 && request.operationType != "download"){
                responseString = ZOHOCreator.getBase64EncodedString(it.response,Base64.NO_WRAP)
            }
        }
        jsWidgetResponse = ZCJSWidgetResponse(responseString,responseCode)


        return jsWidgetResponse
    }

    /**
     * Returns null without a request when the component or the id list is null or empty. Otherwise
     * it returns the raw body, with no empty check.
     */
    @Throws(ZCException::class)
    fun getDisplayDataForPage(component: ZCComponent?, zmlElementIdList: List<String>?):String?{
        if (component == null || zmlElementIdList == null || zmlElementIdList.isEmpty()) return null
        // Starts from a new list rather than the component's queryString, so only listOfIds is
        // sent.
        var queryCommands = mutableListOf<BasicNameValuePair>()
        val listOfIdsJSON = JSONArray()
        zmlElementIdList.forEach { elementIds ->
            listOfIdsJSON.put(elementIds)
        }
        // Ids are sent as a JSON array string, so ids a and b become ["a","b"].
        queryCommands.add(BasicNameValuePair("listOfIds", listOfIdsJSON.toString()))

        // V2 fetches by GET; the other branch posts the parameters.
        if(ZOHOCreator.isV2API()){
            val externalDataURL = PageAPI.V2.getExternalDataURLForZMLPage(component,queryCommands)
            return NetworkUtil.postURLUsingGETMethod(
                externalDataURL,"External page data fetch api"
            )
        }else{
            val externalDataTempURL = PageAPI.V2.getExternalDataTempURLForZMLPage(component,queryCommands)
            return NetworkUtil.postURL(
                externalDataTempURL.url,
                externalDataTempURL.nvPair
            )
        }
    }


}
