/*
 * Builds request descriptors for form-related server calls without sending them. Each public
 * method returns a URLPair: an endpoint URL, a list of name-value parameters, a ZCAPI record
 * naming the call and, in some methods, headers. V1 targets the older JSON, .do and CRM endpoints
 * and lists sharedBy, appLinkName and formLinkName by hand in each method. V2 builds /api/v2 paths
 * through private helpers and takes its headers from ZCURLNew.getHeaderForForm. Many methods read
 * ZOHOCreator state (the device locale and the per-application language map), so that state must
 * be set before a URL is built. Several V1 methods append to the list the caller passes in, so
 * that list ends up inside the returned pair.
 */
package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZCURLNew
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Builds the URLPair of each form endpoint: V1 for the legacy JSON and .do API, V2 for /api/v2.
 */
object FormAPI {

/**
 * Covers the older endpoints: generateJSAPI.do for form, field and subform scripts,
 * /api/<owner>/json/ paths for meta and lookups, .do pages for file transfer, and CRM paths under
 * ZCURL.getCRMServerURL. Common parameters such as zc_locale and zc_language are written out
 * inside each method instead of through a helper, so changing one of them means editing every
 * method that sends it.
 */
object V1 {

     /**
      * Returns the XML write endpoint with the XML text sent as the XMLString parameter. When
      * isAppCreatorToCreator is true, the request goes to a different host and is sent without the
      * auth token.
      */
     fun xmlWriteURL(appOwner:String,appLinkName:String,xmlString:String,isAppCreatorToCreator:Boolean):URLPair {
        val generateXMLAPI =  ZCAPI("Xml Write",appLinkName,appOwner,null,null,null);
        var paramvalues = ZCURL.getParamsWithOwner(appOwner);
        paramvalues.add(BasicNameValuePair("XMLString",xmlString));
        // A non-zero portal ID makes the method send the current application's link name, read
        // from ZOHOCreator. The appLinkName argument is then used only for the ZCAPI label.
        if(ZOHOCreator.getPortalID()!=0L){
            var applisnk_preference = ZOHOCreator.getCurrentApplication()!!.appLinkName;
            paramvalues.add(BasicNameValuePair("appLinkName",applisnk_preference));
        }

         // In the cross-server case, a server URL that contains the app-creator host name has that
         // name swapped for the creator host name, and its scheme and path are kept. Any other
         // server URL is replaced by the fixed creator address. Without the cross-server flag, the
         // configured server URL is used unchanged.
         val serverURL = if (isAppCreatorToCreator){
             if (ZCURL.getCreatorServerURL().contains("appcreator.zoho.com")){
                 ZCURL.getCreatorServerURL().replace("appcreator.zoho.com","creator.zoho.com");
             }else{
                 "https://creator.zoho.com";
             }
         }else {
             ZCURL.getCreatorServerURL();
         }
         // This runs after the parameter list is complete, so the token is taken out of the final
         // list that goes into the pair.
         if (isAppCreatorToCreator){
             ZCURL.removeAuthToken(paramvalues);
         }
         // The XML write path is added to whichever server URL was chosen above.
         var url = serverURL + "/api/xml/write";
         return URLPair(url,paramvalues,generateXMLAPI);

    }

    /**
     * Builds the generateJSAPI.do call for a form button. The button is named by buttonName, and
     * the form and app are identified by link name, with linkNameBased set to true.
     */
    fun buttonOnClick(appLinkName:String,formLinkName:String,buttonName:String,appOwner:String,additionalParams: List<BasicNameValuePair>): URLPair {
        var formOnLoadAPI =  ZCAPI("Submit Form",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,null);
        // This method makes its own list and copies the default parameters into it, so everything
        // added below goes into a list it owns.
        var paramvalues = ArrayList<BasicNameValuePair>();
        paramvalues.addAll(ZCURL.getDefaultParams());
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("buttonName",buttonName));
        // Extra parameters are appended last, after the fixed ones. A caller-supplied name that
        // matches a fixed one is sent twice rather than replacing it.
        paramvalues.addAll(additionalParams);
        var url = ZCURL.getCreatorServerURL() + "/generateJSAPI.do";
        return URLPair(url,paramvalues,formOnLoadAPI);
    }

    /**
     * Builds the form's on-load script call. It sends the form access type, zc_mversion v1, the
     * device locale and, if one is set, the language the user chose for this application.
     */
    fun formOnLoad( appLinkName:String,formLinkName:String,appOwner:String,additionalParams:List<BasicNameValuePair>,formAccessType:Int): URLPair {
        var formOnLoadAPI =  ZCAPI("Deluge",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Form On Load");
        // Unlike buttonOnClick, this adds straight into the list that ZCURL.getDefaultParams
        // returns.
        var paramvalues = ZCURL.getDefaultParams();
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("formAccessType",formAccessType.toString()));
        paramvalues.add(BasicNameValuePair("zc_mversion","v1"));
        // The locale is language and country joined by an underscore; for example, an English
        // device set to the US gives en_US.
        paramvalues.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        // The language map is keyed by app link name, an underscore, then owner; app orders owned
        // by owner1 looks up orders_owner1. With no entry, zc_language is left out and only
        // zc_locale is sent.
        if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner) != null){
            paramvalues.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner)!!));
        }
        paramvalues.addAll(additionalParams);
        var url = ZCURL.getCreatorServerURL() + "/generateJSAPI.do";
        return URLPair(url,paramvalues,formOnLoadAPI);
    }

    /**
     * Sends the same parameters to the same URL as formOnLoad; only the ZCAPI action text differs.
     * Keep the two methods in step when editing either one.
     */
    fun formEditOnLoad( appLinkName:String,formLinkName:String,appOwner:String,additionalparams:List<BasicNameValuePair>,reclinkid:String?,formAccessType:Int): URLPair {
        var formEditOnLoadAPI =  ZCAPI("Deluge",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Form Edit On Load");
        var paramvalues = ZCURL.getDefaultParams();
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("formAccessType",formAccessType.toString()));
        paramvalues.add(BasicNameValuePair("zc_mversion","v1"));
        paramvalues.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner) != null){
            paramvalues.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner)!!));
        }
        paramvalues.addAll(additionalparams);
        var url = ZCURL.getCreatorServerURL() + "/generateJSAPI.do";
        return URLPair(url,paramvalues,formEditOnLoadAPI);
    }

    /**
     * Appends to the caller's params list and returns that same list inside the pair. The caller's
     * field values therefore come before the defaults and the fixed entries. Passing the same list
     * to a second call repeats every pair.
     */
    fun fieldOnUser(appLinkName:String,formLinkName:String,fieldLinkName:String,appOwner:String,params:MutableList<BasicNameValuePair>,isFormula:Boolean,formAccessType:Int): URLPair {
        var fieldOnUserAPI =  ZCAPI("Deluge",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Field On User Input");
        var paramvalues = params;
        paramvalues.addAll(ZCURL.getDefaultParams());
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("fieldName",fieldLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("formAccessType",""+formAccessType.toString()));
        paramvalues.add(BasicNameValuePair("zc_mversion","v1"));
        // The isFormula flag only adds a parameter here; the endpoint stays generateJSAPI.do,
        // unlike subFormOnUser, which changes endpoints.
        if(isFormula){
            paramvalues.add(BasicNameValuePair("isFormula","true"));
        }
        var generateJSAPICall = ZCURL.getCreatorServerURL()+"/generateJSAPI.do";

        return URLPair(generateJSAPICall,paramvalues,fieldOnUserAPI);
    }

    /**
     * Builds the on-user-input call for a field inside a subform row. Like fieldOnUser, it appends
     * to the caller's list. The row is identified by rowseqid, and no formAccessType is sent.
     */
    fun subFormOnUser(appLinkName:String,formLinkName:String,subFormFieldLinkName:String,fieldLinkName:String,appOwner:String,params:MutableList<BasicNameValuePair>,isFormula:Boolean,currentRow:Int,id:String): URLPair {
        var subformOnUserAPI =  ZCAPI("Deluge",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Subform Field On User Input");
        var paramvalues = params;
        paramvalues.addAll(ZCURL.getDefaultParams());
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("fieldName",fieldLinkName));
        paramvalues.add(BasicNameValuePair("subformFieldName",subFormFieldLinkName));
        paramvalues.add(BasicNameValuePair("zc_mversion","v1"));
        // An id of "-1" marks a row with no record ID, which is addressed by a temporary key. With
        // id -1 and row 3 the value is t::row_3; with id 5012 and row 3 it is 5012_3.
        if(id=="-1"){
            paramvalues.add(BasicNameValuePair("rowseqid","t::row_"+currentRow));
        }else{
            paramvalues.add(BasicNameValuePair("rowseqid",id.toString() + "_" + currentRow));
        }
        // Formula fields go to calculateFormulaAPI.do, and every other input goes to
        // generateJSAPI.do. Both carry the same parameter list.
        if(isFormula){
            paramvalues.add(BasicNameValuePair("isFormula","true"));
            var calculateFormulaAPICall = ZCURL.getCreatorServerURL()+"/calculateFormulaAPI.do";
            return URLPair(calculateFormulaAPICall,paramvalues,subformOnUserAPI);
        }else{
            var generateJSAPICall = ZCURL.getCreatorServerURL()+"/generateJSAPI.do";
            return URLPair(generateJSAPICall,paramvalues,subformOnUserAPI);
        }

    }

    /**
     * Builds the add-row script call for a subform. The new row always gets the temporary key
     * t::row_<currentRow>, since no record ID is passed in. The caller's list is appended to and
     * returned.
     */
    fun subFormAddRow(appLinkName:String,formLinkName:String,fieldLinkName:String,appOwner:String,params:MutableList<BasicNameValuePair>,currentRow:Int): URLPair {
        var subformAddRowAPI =  ZCAPI("Deluge",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: SubForm On Add Row");

        var paramvalues = params;
        paramvalues.addAll(ZCURL.getDefaultParams());
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("fieldName",fieldLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("zc_mversion","v1"));
        paramvalues.add(BasicNameValuePair("rowactiontype","onaddrow"));
        paramvalues.add(BasicNameValuePair("rowseqid","t::row_" + currentRow));
        // Marks the row's status as added, under a key built from the subform and the row. For
        // subform Items and row 2 the key is SF(Items).FD(t::row_2).SV(record::status).
        paramvalues.add(BasicNameValuePair("SF"+"("+fieldLinkName+")." + "FD("+"t::row_" + currentRow+")."+"SV(record::status)","added"));

        var generateJSAPICall = ZCURL.getCreatorServerURL()+"/generateJSAPI.do";
        return URLPair(generateJSAPICall,paramvalues,subformAddRowAPI);
    }

    /**
     * Builds the delete-row script call. It uses the same rowseqid rule as subFormOnUser (the
     * temporary key when id is "-1", otherwise id_row), but sends no status entry.
     */
    fun subFormDeleteRow(appLinkName:String,formLinkName:String,fieldLinkName:String,appOwner:String,params:MutableList<BasicNameValuePair>,id:String,currentRow:Int): URLPair {
        var subFormDeleteRowAPI =  ZCAPI("Deluge",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Subform On Delete Row");

        var paramvalues = params;
        paramvalues.addAll(ZCURL.getDefaultParams());
        paramvalues.add(BasicNameValuePair("sharedBy",appOwner));
        paramvalues.add(BasicNameValuePair("appLinkName",appLinkName));
        paramvalues.add(BasicNameValuePair("formLinkName",formLinkName));
        paramvalues.add(BasicNameValuePair("fieldName",fieldLinkName));
        paramvalues.add(BasicNameValuePair("linkNameBased","true"));
        paramvalues.add(BasicNameValuePair("zc_mversion","v1"));
        paramvalues.add(BasicNameValuePair("rowactiontype","ondeleterow"));
        if(id=="-1"){
            paramvalues.add(BasicNameValuePair("rowseqid","t::row_"+currentRow));
        }else{
            paramvalues.add(BasicNameValuePair("rowseqid",id.toString() + "_" + currentRow));
        }

        var generateJSAPICall = ZCURL.getCreatorServerURL()+"/generateJSAPI.do";
        return URLPair(generateJSAPICall,paramvalues,subFormDeleteRowAPI);
    }

    /**
     * Shorthand for the full overload with isOfflineFormMeta set to false.
     */
    fun formMetaURL(appLinkName:String,formLinkName:String,appOwner:String,formAccessType:Int,additionalParams:List<BasicNameValuePair>?): URLPair {
        return formMetaURL(appLinkName,formLinkName,appOwner,formAccessType,additionalParams,false);
    }

    /**
     * Builds the JSON form-meta request. It starts from the owner parameters and asks for complete
     * meta with reference values. It also sends locale, language and access type, plus isOffline
     * only when offline meta is requested.
     */
    fun formMetaURL(appLinkName:String,formLinkName:String,appOwner:String,formAccessType:Int,additionalParams:List<BasicNameValuePair>?,isOfflineFormMeta:Boolean): URLPair {
        var loadFormAPI =  ZCAPI("Load Form",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,null);
        var paramvalues = ZCURL.getParamsWithOwner(appOwner);
        paramvalues.add(BasicNameValuePair("metaData","complete"));//To load all the field components.
        paramvalues.add(BasicNameValuePair("zcRefValue","true"));//To load data in meta.
        paramvalues.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner) != null){
            paramvalues.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner)!!));
        }
        paramvalues.add(BasicNameValuePair("formAccessType",formAccessType.toString()));
        if(isOfflineFormMeta){
            paramvalues.add(BasicNameValuePair("isOffline","true"));
        }
        // A null additionalParams is allowed here and adds nothing; most other V1 methods take a
        // non-null list.
        if(additionalParams != null){
            paramvalues.addAll(additionalParams);
        }
        // The path has a trailing slash. Owner o1, app a1 and form f1 give
        // <server>/api/o1/json/a1/form/f1/fields/.
        var baseURL = ZCURL.getCreatorServerURL()+"/api/"+appOwner+"/json/"+appLinkName+"/form/"+formLinkName+"/fields/";
        return URLPair(baseURL,paramvalues,loadFormAPI);
    }

    /**
     * Builds the meta request for editing one record through a report. Its path is built from the
     * view link name and the record ID, and no formAccessType is sent. The ZCAPI type is REPORT,
     * not FORM.
     */
    fun editFormMetaURL(appLinkName:String,appOwner:String,viewLinkName:String,reclinkid:String?,additionalParams:List<BasicNameValuePair>?): URLPair {
        var editFormAPI =  ZCAPI("Edit Form",appLinkName,appOwner, ZCComponentType.REPORT,viewLinkName,null);
        var paramvalues = ZCURL.getParamsWithOwner(appOwner);
        paramvalues.add(BasicNameValuePair("metaData","complete"));//To load all the field components
        paramvalues.add(BasicNameValuePair("zcRefValue","true"));//To load data in meta.
        paramvalues.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner) != null){
            paramvalues.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner)!!));
        }

        if(additionalParams != null){
            paramvalues.addAll(additionalParams);
        }
        // For example, view v1 and record 77 give
        // <server>/api/<owner>/json/<app>/view/v1/record/77/edit/.
        var baseURL = ZCURL.getCreatorServerURL()+"/api/"+appOwner+"/json/"+appLinkName+"/view/"+viewLinkName+"/record/"+reclinkid+"/edit/";
        return URLPair(baseURL,paramvalues,editFormAPI);
    }

    /**
     * Builds the bulk-edit field meta request for a report. The access type is fixed at 4, and
     * this method accepts no additional parameters.
     */
    fun bulkEditFormMetaURL(appLinkName:String,appOwner:String,viewLinkName:String): URLPair {
        var bulkEditFormAPI =  ZCAPI("Bulk Edit Form",appLinkName,appOwner, ZCComponentType.REPORT,viewLinkName,null);
        var paramvalues = ZCURL.getParamsWithOwner(appOwner);
        paramvalues.add(BasicNameValuePair("metaData","complete")); //To load all the field components
        paramvalues.add(BasicNameValuePair("zcRefValue","true"));//To load data in meta.
        paramvalues.add(BasicNameValuePair("formAccessType","4"));
        paramvalues.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner) != null){
            paramvalues.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner)!!));
        }
        var baseURL = ZCURL.getCreatorServerURL()+"/api/"+appOwner+"/json/"+appLinkName+"/view/"+viewLinkName+"/bulkeditfields/";
        return URLPair(baseURL,paramvalues,bulkEditFormAPI);
    }


    /**
     * Builds a DownloadFileFromMig.do request with isannotation=true for the annotation JSON of a
     * file on a record. Headers are attached only when an application is given. Otherwise the pair
     * is built with null headers.
     */
    fun getAnnotateJson(recLinkId:String,fileId:Long,appOwner:String,appLinkName:String,viewLinkName:String,fieldLinkName:String,subFormFieldName:String?,zcApplication:ZCApplication?): URLPair {
        var downloadFileFromMig =  ZCAPI("Download Annotate Json",appLinkName,appOwner, ZCComponentType.FORM,viewLinkName,null);
        var defaultParams = ZCURL.getDefaultParams();
        defaultParams.add(BasicNameValuePair("sharedBy",appOwner));
        defaultParams.add(BasicNameValuePair("appLinkName",appLinkName));
        defaultParams.add(BasicNameValuePair("viewLinkName",viewLinkName));
        defaultParams.add(BasicNameValuePair("isannotation","true"));
        defaultParams.add(BasicNameValuePair("reclinkid","" + recLinkId.toString()));
        // Both subFormFieldName and fieldLinkName are sent only for a subform field. fieldLinkName
        // is sent qualified by the subform name: subform Items and field Photo give Items.Photo. A
        // top-level field sends neither parameter.
        if(subFormFieldName != null){
            defaultParams.add(BasicNameValuePair("subFormFieldName",subFormFieldName));
            defaultParams.add(BasicNameValuePair("fieldLinkName",subFormFieldName+"."+fieldLinkName));
        }
        // The file path is derived from the file ID and field name; file 42 in field Photo gives
        // /42_Photo_annotate. The field name is used here even when it is not sent as a parameter.
        defaultParams.add(BasicNameValuePair("filepath","/" + fileId + "_" + fieldLinkName + "_annotate"));
        var headers:HashMap<String,String>? = null;
        if (zcApplication != null){
            headers = ZCURLNew.getDefaultHeaders(zcApplication);
        }
        var baseURL = URLPair(ZCURL.getCreatorServerURL() + "/DownloadFileFromMig.do", defaultParams, downloadFileFromMig,headers);

        return baseURL;
    }

    /**
     * Builds the same DownloadFileFromMig.do request as getAnnotateJson, but for a file path the
     * caller supplies, with a leading slash added. An empty subform or field name leaves that
     * parameter out, and no headers are attached.
     */
    fun getFileUploadURLForNonAnnotatedOrigImage(recLinkId:String,filepath:String,appOwner:String,appLinkName:String,viewLinkName:String,subFormFieldLinkName:String,fieldLinkName:String): URLPair {
        var downloadFileFromMig =  ZCAPI("Download File",appLinkName,appOwner, ZCComponentType.FORM,viewLinkName,null);
        var defaultParams = ZCURL.getDefaultParams();
        defaultParams.add(BasicNameValuePair("filepath","/" + filepath));
        defaultParams.add(BasicNameValuePair("reclinkid","" + recLinkId.toString()));
        defaultParams.add(BasicNameValuePair("sharedBy",appOwner));
        defaultParams.add(BasicNameValuePair("appLinkName",appLinkName));
        defaultParams.add(BasicNameValuePair("viewLinkName",viewLinkName));
        defaultParams.add(BasicNameValuePair("isannotation","true"));
        if(subFormFieldLinkName.length > 0){
            defaultParams.add(BasicNameValuePair("subFormFieldName",subFormFieldLinkName));
        }
        if(fieldLinkName.length > 0){
            defaultParams.add(BasicNameValuePair("fieldLinkName",fieldLinkName));
        }
        var baseURL = URLPair(ZCURL.getCreatorServerURL() + "/DownloadFileFromMig.do", defaultParams, downloadFileFromMig);

        return baseURL;
    }


    /**
     * Builds the mfileupload.do request. It appends the auth parameters, scope, owner, app and
     * access type to the caller's params list, which is then returned inside the pair.
     */
    fun newFileUploadURL(sharedBy:String,appLinkName:String,formLinkName:String,formAccessType:Int, params:MutableList<BasicNameValuePair>): URLPair {
        var newFileUploadAPI =  ZCAPI("File Upload",appLinkName,sharedBy, ZCComponentType.FORM,formLinkName,null);

        // The auth token is first collected in a separate list by getAuthtokenAsParam and then
        // appended to the caller's list.
        val authParams = ArrayList<BasicNameValuePair>()
        ZCURL.getAuthtokenAsParam(authParams)
        params.addAll(authParams)
        params.add(BasicNameValuePair("scope","mcreatorapi,creatorapi,crmapi"));
        params.add(BasicNameValuePair("sharedBy",sharedBy));
        params.add(BasicNameValuePair("appLinkName",appLinkName));
        params.add(BasicNameValuePair("formAccessType",""+formAccessType.toString()));
        var serverURL = ZCURL.getCreatorServerURL();
        // Feedback uploads go to the main creator server without the auth token.
        if((sharedBy =="zoho1") && (appLinkName == "support") && (formLinkName == "Feedback")){
            // This removal acts on the same list the auth parameters were added to, so it must run
            // after that append.
            ZCURL.removeAuthToken(params);
            serverURL = "https://creator.zoho.com";
        }
        var newFileUploadAPIURL = serverURL+"/mfileupload.do";
        return URLPair(newFileUploadAPIURL,params,newFileUploadAPI);
    }

    /**
     * Builds the getimagefile.do request for a field's preset image. It names the owner
     * zc_ownername and uses lowercase parameter names, not the sharedBy, appLinkName and
     * formLinkName names used elsewhere in V1.
     */
    fun getPresetImageDownloadUrl(appOwner:String,appLinkName:String, formName:String,fieldLinkName: String): URLPair {
        var getPresetImageDownload =  ZCAPI("Get Image File",appLinkName,appOwner, ZCComponentType.FORM,formName,null);
        var defaultParams = ZCURL.getDefaultParams();
        defaultParams.add(BasicNameValuePair("zc_ownername",appOwner));
        defaultParams.add(BasicNameValuePair("applinkname",appLinkName));
        defaultParams.add(BasicNameValuePair("formname",formName));
        defaultParams.add(BasicNameValuePair("fieldname",fieldLinkName));

        return URLPair(ZCURL.getCreatorServerURL()+"/getimagefile.do", defaultParams,getPresetImageDownload);
    }

    /**
     * Builds one page of lookup options for a form field. startIndex sets the offset, and the page
     * size depends on the kind of lookup. Search, subform context and offline sync details are
     * added only when they apply.
     */
    fun lookupChoices(appLinkName:String,formLinkName:String,appOwner:String,lookupFieldName:String,startIndex:Int,searchValue: String?,subformComponent:String? ,formAccessType:Int, additionalParams: List<BasicNameValuePair>,isOfflineLookup:Boolean,lastSyncTime:String?,isReferenceLookup:Boolean,combinedSearchValue:String?,zcApp:ZCApplication? = null): URLPair {
        var lookupAPI =  ZCAPI("Lookup",appLinkName,appOwner, ZCComponentType.FORM,formLinkName,null);
        var defaultParams =  ZCURL.getDefaultParams();
        // Reference lookups request 200 options per page and other lookups 50. A caller that moves
        // startIndex must step by the matching size.
        if(isReferenceLookup){
            defaultParams.add(BasicNameValuePair("limit","200"));
        }else{
            defaultParams.add(BasicNameValuePair("limit","50"));
        }
        defaultParams.add(BasicNameValuePair("appendRows","true"));
        defaultParams.add(BasicNameValuePair("startindex",""+startIndex.toString()));
        defaultParams.add(BasicNameValuePair("zcRefValue","true"));
        defaultParams.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner) != null){
            defaultParams.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName+"_"+appOwner)!!));
        }
        // A combined search value takes precedence; the plain searchValue is then ignored. Neither
        // is sent when combinedSearchValue is null and searchValue is null or empty.
        if (combinedSearchValue != null){
            defaultParams.add(BasicNameValuePair("combinedSearchVals", combinedSearchValue));
        }else if(searchValue != null && searchValue!!.isNotEmpty()) {
            defaultParams.add(BasicNameValuePair("searchValue", searchValue));
        }
        if(subformComponent != null){
            defaultParams.add(BasicNameValuePair("subformcomponent",subformComponent));
        }
        defaultParams.add(BasicNameValuePair("zc_ownername",appOwner))
        defaultParams.add(BasicNameValuePair("formAccessType",formAccessType.toString()));
        // The offline flag is sent as the text true together with the last sync time given by the
        // caller.
        if(isOfflineLookup){
            defaultParams.add(BasicNameValuePair("offline",""+isOfflineLookup.toString()));
            defaultParams.add(BasicNameValuePair("lastsynctime",lastSyncTime));
        }
        defaultParams.addAll(additionalParams);
        // The lookup field name sits in the path, not in the parameters. Form f1 and field
        // Customer give .../json/<app>/form/f1/lookup/Customer/options/.
        var url = ZCURL.getCreatorServerURL()+"/api/"+appOwner+"/json/"+appLinkName+"/form/"+formLinkName+"/lookup/"+lookupFieldName+"/options/";

        return URLPair(url,defaultParams,lookupAPI);
    }

    /**
     * Builds a request for CRM values through the creator server's mobileapi v2 path. The ZCAPI
     * record carries no app or owner, only the module type.
     */
    fun crmLookChoicesURLForCreatorNewAPI(crmModuleType:String,appOwner:String,appLinkName:String,formLinkName:String,recordId:Long,crmRecord_id:String?,fromIndex:Int,searchWord: String?): URLPair {
        var crmLookupChoicesByRecordAPI = ZCAPI("CRM Creator V2 Lookup",null,null, ZCComponentType.FORM,null ,"CRM Module Type: "+crmModuleType);
        var defaultParams = ZCURL.getDefaultParams();
        defaultParams.add(BasicNameValuePair("id",""+recordId.toString()));

        // The Users match here is case-sensitive, unlike crmLookupChoices, which ignores case.
        if(crmModuleType =="Users"){
            defaultParams.add(BasicNameValuePair("type","ActiveUsers"));
        }
        // A CRM record ID makes the request a single-record fetch: search word and paging are not
        // sent at all.
        if(crmRecord_id != null){
            defaultParams.add(BasicNameValuePair("crmRecId",crmRecord_id));
        }else{
            if ((searchWord != null)&& (searchWord !="")){
                defaultParams.add(BasicNameValuePair("word",searchWord));
            }
            // A fromIndex of -1 turns paging off. Otherwise the page is fromIndex divided by 50
            // with the remainder dropped, plus one: 0 gives page 1, 50 gives page 2 and 120 gives
            // page 3. Indexes that are not multiples of 50 are rounded down to their page.
            if(fromIndex!=-1) {
                val page = fromIndex/50+1;
                defaultParams.add(BasicNameValuePair("page", "" + page.toString()));
                defaultParams.add(BasicNameValuePair("per_page", "50"));
                defaultParams.add(BasicNameValuePair("isParam", "true"));
            }
        }
        var baseURL = ZCURL.getCreatorServerURL()+"/mobileapi/v2/"+appOwner+"/"+appLinkName+"/form/"+formLinkName+"/getcrmvalues";

        return URLPair(baseURL,defaultParams,crmLookupChoicesByRecordAPI);
    }

    /**
     * Calls the CRM server's private JSON API. The list starts empty and gets the auth token and
     * the crmapi scope. The language is looked up for ZOHOCreator's current application, since no
     * app or owner is passed in.
     */
    fun crmLookupChoices(fromIndex:Int,crmModuleType:String,searchWord:String?): URLPair {
        var crmLookupChoicesAPI = ZCAPI("CRM Lookup",null,null, ZCComponentType.FORM,null ,"CRM Module Type: "+crmModuleType);
        var defaultParams =  ArrayList<BasicNameValuePair>();
        ZCURL.getAuthtokenAsParam(defaultParams);
        defaultParams.add(BasicNameValuePair("scope","crmapi"));
        defaultParams.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));
        var currentApp = ZOHOCreator.getCurrentApplication();
        if( currentApp != null){
            if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(currentApp.appLinkName+"_"+currentApp.appOwner) != null){
                defaultParams.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(currentApp.appLinkName+"_"+currentApp.appOwner)!!));
            }
        }
        // The Users module ignores fromIndex and searchWord and always fetches the active users
        // list.
        if(crmModuleType.equals("Users",ignoreCase = true)){
            defaultParams.add(BasicNameValuePair("type","ActiveUsers"));
            var crmLookupURL = ZCURL.getCRMServerURL()+"/crm/private/json/Users/getUsers";
            return URLPair(crmLookupURL,defaultParams,crmLookupChoicesAPI);
        }else {
            defaultParams.add(BasicNameValuePair("limit","50"));
            defaultParams.add(BasicNameValuePair("appendRows","true"));
            // Records are asked for by index range: fromIndex 0 gives 0 to 50, and fromIndex 50
            // gives 50 to 100.
            defaultParams.add(BasicNameValuePair("fromIndex",""+fromIndex.toString()));
            defaultParams.add(BasicNameValuePair("toIndex",""+(fromIndex+50).toString()));
            // A non-empty search word switches to the global search endpoint; otherwise the plain
            // record list is fetched with the same paging.
            if((searchWord != null) && (searchWord!="")){
                defaultParams.add(BasicNameValuePair("searchWord",searchWord));
                var crmSearchWordURL = ZCURL.getCRMServerURL()+"/crm/private/json/"+crmModuleType+"/getGSearchRecords";
                return URLPair(crmSearchWordURL,defaultParams,crmLookupChoicesAPI);
            }else{
                var crmLookupURL = ZCURL.getCRMServerURL()+"/crm/private/json/"+crmModuleType+"/getRecords";
                return URLPair(crmLookupURL,defaultParams,crmLookupChoicesAPI);
            }
        }
    }

    /**
     * Fetches one CRM record from the v2 CRM path. Four module types are renamed first: PriceBooks
     * becomes Price_Books, SalesOrders becomes Sales_Orders, PurchaseOrders becomes
     * Purchase_Orders and Users becomes users. Any other type goes into the path unchanged.
     */
    fun crmLookupChoicesByRecordIdURLForNewAPI(crmModuleType:String,recordId:String): URLPair {

        var crmLookupChoicesByRecordAPI = ZCAPI("CRM V2 Lookup",null,null,ZCComponentType.FORM,null,"CRM Module Type: "+crmModuleType);
        var zmModuleNameForCRM      = crmModuleType
        if (crmModuleType == "PriceBooks"){
            zmModuleNameForCRM = "Price_Books"
        }
        else if (crmModuleType == "SalesOrders"){
            zmModuleNameForCRM = "Sales_Orders"
        }
        else if (crmModuleType == "PurchaseOrders"){
            zmModuleNameForCRM = "Purchase_Orders"
        }
        else if (crmModuleType == "Users"){
            zmModuleNameForCRM = "users"
        }
        // This list gets no auth token or scope, only type=ActiveUsers for Users, so for any other
        // module it stays empty.
        var defaultParams = ArrayList<BasicNameValuePair>();
        if(crmModuleType =="Users"){
            defaultParams.add(BasicNameValuePair("type","ActiveUsers"));
        }
        var baseURL = ZCURL.getCRMServerURL()+"/crm/v2/"+zmModuleNameForCRM+"/"+recordId;
        return URLPair(baseURL,defaultParams,crmLookupChoicesByRecordAPI);
    }

    /**
     * Fetches one CRM record by ID through the private JSON getRecordById path. The record ID is
     * sent as a parameter rather than in the path. Auth, scope and locale are handled as in
     * crmLookupChoices.
     */
    fun crmLookupChoiceByID(crmModuleType:String,recordId:String): URLPair {
        var crmLookupChoicesByRecordAPI = ZCAPI("CRM Lookup By Record ID",null,null,ZCComponentType.FORM,null,"CRM Module Type: "+crmModuleType);
        var urlPair = ArrayList<BasicNameValuePair>();
        ZCURL.getAuthtokenAsParam(urlPair);
        urlPair.add(BasicNameValuePair("scope","crmapi"));

        urlPair.add(BasicNameValuePair("id",recordId));
        urlPair.add(BasicNameValuePair("zc_locale",ZOHOCreator.getDeviceLocale().language+"_"+ZOHOCreator.getDeviceLocale().country));

        var currentApp = ZOHOCreator.getCurrentApplication();
        if( currentApp != null){
            if(ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(currentApp.appLinkName+"_"+currentApp.appOwner) != null){
                urlPair.add(BasicNameValuePair("zc_language",ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(currentApp.appLinkName+"_"+currentApp.appOwner)!!));
            }
        }

        var baseURL = ZCURL.getCRMServerURL()+"/crm/private/json/"+crmModuleType+"/getRecordById";
        return URLPair(baseURL,urlPair,crmLookupChoicesByRecordAPI);
    }
}

    /**
     * The /api/v2 form endpoints, beside ReportAPI.V2's: form meta and events under
     * /api/v2/<owner>/<app>/form/<form>, record edits under /api/v2/<owner>/<app>/report/<report>.
     * Each call carries the application's environment headers.
     */
    object V2 {

        /**
         * Adds zc_locale and, when the language map has an entry for the app and owner,
         * zc_language. A null app or owner becomes the text null inside the lookup key, so no
         * entry matches it unless one was stored under that key.
         */
        private fun localeParams(params: MutableList<BasicNameValuePair>, appLinkName: String?, appOwner: String?) {
            params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language + "_" + ZOHOCreator.getDeviceLocale().country))
            val language = ZOHOCreator.getUserSelectedLanguageForApplicationHashMap()[appLinkName + "_" + appOwner]
            if (language != null) {
                params.add(BasicNameValuePair("zc_language", language))
            }
        }

        /**
         * Returns the form base path without a trailing slash; callers add /meta, /onload or
         * /field/... themselves, or use the path as it is when submitting.
         */
        private fun formPath(appOwner: String?, appLinkName: String?, formLinkName: String?): String =
            ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName

        /**
         * Returns the report base path without a trailing slash; a record ID or /bulkedit/meta is
         * appended by the callers.
         */
        private fun reportPath(appOwner: String?, appLinkName: String?, viewLinkName: String?): String =
            ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/report/" + viewLinkName

        /** GET: the form's meta (fields, buttons, rules) and its initial data. */
        fun formMetaURL(appLinkName: String?, formLinkName: String?, appOwner: String?, formAccessType: Int,
                        additionalParams: List<BasicNameValuePair>?, isOfflineFormMeta: Boolean, zcApp: ZCApplication?): URLPair {
            // Unlike V1 formMetaURL, this starts from the default parameters instead of the owner
            // parameters, and sends no metaData or zcRefValue flags; the owner and app are carried
            // in the path.
            val loadFormAPI = ZCAPI("Load Form", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, null)
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
            localeParams(params, appLinkName, appOwner)
            if (isOfflineFormMeta) {
                params.add(BasicNameValuePair("isOffline", "true"))
            }
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            return URLPair(formPath(appOwner, appLinkName, formLinkName) + "/meta", params, loadFormAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** GET: the meta of the report's form with the values of the record being edited. */
        fun editFormMetaURL(appOwner: String?, appLinkName: String?, viewLinkName: String?, formLinkName: String?, recordLinkId: String?,
                            additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
            val editFormAPI = ZCAPI("Edit Form", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val params = ZCURL.getDefaultParams()
            // The access type is fixed at 2 for record edits, and form_link_name tells the report
            // path which form's meta to return.
            params.add(BasicNameValuePair("formAccessType", "2"))
            params.add(BasicNameValuePair("form_link_name", formLinkName))
            localeParams(params, appLinkName, appOwner)
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            return URLPair(reportPath(appOwner, appLinkName, viewLinkName) + "/" + recordLinkId + "/meta", params, editFormAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** GET: the fields that a bulk edit of the report's records may change (access type 4). */
        fun bulkEditFormMetaURL(zcApp: ZCApplication?, viewLinkName: String?, formLinkName: String?): URLPair {
            // Owner and app come from the application object, so a null application leaves both
            // null and the path gets the text null in their place.
            val appOwner = zcApp?.appOwner
            val appLinkName = zcApp?.appLinkName
            val bulkEditFormAPI = ZCAPI("Bulk Edit Form", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("formAccessType", "4"))
            params.add(BasicNameValuePair("form_link_name", formLinkName))
            localeParams(params, appLinkName, appOwner)
            return URLPair(reportPath(appOwner, appLinkName, viewLinkName) + "/bulkedit/meta", params, bulkEditFormAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** POST (the form's values as JSON): runs the form's on-load script. */
        fun formOnload(appLinkName: String?, formLinkName: String?, appOwner: String?, additionalParams: List<BasicNameValuePair>?,
                       formAccessType: Int, zcApp: ZCApplication?): URLPair {
            val formOnLoadAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Form On Load")
            val params = ZCURL.getDefaultParams()
            // The access type is sent as a query parameter; the form's current values travel in
            // the request body, which the caller supplies.
            params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
            localeParams(params, appLinkName, appOwner)
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            return URLPair(formPath(appOwner, appLinkName, formLinkName) + "/onload", params, formOnLoadAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** POST (the record as JSON): adds a record. The feedback form sends no environment headers. */
        fun submitRecordURL(appOwner: String?, appLinkName: String?, formLinkName: String?, isFeedback: Boolean,
                            additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
            // A submit sends no formAccessType, only the default, locale and extra parameters.
            val submitAPI = ZCAPI("Submit Form", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, null)
            val params = ZCURL.getDefaultParams()
            localeParams(params, appLinkName, appOwner)
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            val headers = if (isFeedback) null else ZCURLNew.getHeaderForForm(zcApp)
            return URLPair(formPath(appOwner, appLinkName, formLinkName), params, submitAPI, headers)
        }

        /** PATCH (the record as JSON): updates one record of the report. */
        fun editRecordURL(appOwner: String?, appLinkName: String?, viewLinkName: String?, recordLinkId: String?,
                          additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
            val editAPI = ZCAPI("Edit Record", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val params = ZCURL.getDefaultParams()
            localeParams(params, appLinkName, appOwner)
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            // For report r1 and record 3001 the path is
            // <server>/api/v2/<owner>/<app>/report/r1/3001.
            return URLPair(reportPath(appOwner, appLinkName, viewLinkName) + "/" + recordLinkId, params, editAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** PATCH (the values and the criteria of the records as JSON): updates several records. */
        fun bulkEditRecordURL(appOwner: String?, appLinkName: String?, viewLinkName: String?,
                              additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
            val bulkEditAPI = ZCAPI("Bulk Edit Records", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val params = ZCURL.getDefaultParams()
            localeParams(params, appLinkName, appOwner)
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            // No record ID goes into the path; the records to change are picked by the criteria in
            // the request body.
            return URLPair(reportPath(appOwner, appLinkName, viewLinkName), params, bulkEditAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** POST multipart: a file for a field of the form; the answer's data.filepath names it. */
        fun fileUploadURL(appOwner: String?, appLinkName: String?, formLinkName: String?, fieldLinkName: String?, formAccessType: Int,
                          additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
            // This is the only public V2 method that does not call localeParams. The field name
            // goes into the ZCAPI detail text and the path.
            val uploadAPI = ZCAPI("File Upload", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Field: $fieldLinkName")
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
            if (additionalParams != null) {
                params.addAll(additionalParams)
            }
            // Field Photo on form f1 gives
            // <server>/api/v2/<owner>/<app>/form/f1/field/Photo/upload.
            return URLPair(formPath(appOwner, appLinkName, formLinkName) + "/field/" + fieldLinkName + "/upload", params, uploadAPI, ZCURLNew.getHeaderForForm(zcApp))
        }

        /** POST multipart: the booking form's upload; same place as fileUploadURL, no environment. */
        fun newFileUploadURLBookings(appOwner: String?, appLinkName: String?, formLinkName: String?, fieldLinkName: String?, formAccessType: Int,
                                     additionalParams: List<BasicNameValuePair>?): URLPair {
            // Passes a null application, so the headers are whatever ZCURLNew.getHeaderForForm
            // returns for null.
            return fileUploadURL(appOwner, appLinkName, formLinkName, fieldLinkName, formAccessType, additionalParams, null)
        }
    }
}
