/*
 * Implements the client SDK's sign-in and token flows on a single process-wide instance. Two paths
 * end with a stored portal user and token. In browser sign-in, getIAMAuthUrl builds a URL with a
 * random state, the redirect returns through handleRedirection, and fetchOauthAndLogin exchanges
 * the code. In the second path, getOAuthTokenForAuthToken trades an existing auth token. Both
 * paths need CryptoUtil's RSA pair, because the client ID and secret arrive encrypted and are
 * decrypted with the stored private key. Settings from init live on the singleton and are read
 * when users and tokens are written.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

class IAMClientSDKImpl extends IAMClientSDK{

    private Context mContext = null;
    /**
     * The single shared instance. The private setters write through this field, so every reference
     * sees the same settings.
     */
    private static IAMClientSDKImpl mInstance;
    private static ChromeTabActivity chromeTabActivity;
    /**
     * Static and shared. startChromeTab and setTokenCallback set it, and the browser sign-in steps
     * report through it.
     */
    private static IAMTokenCallback tokenCallback;
    private static OkHttpClient httpClient;
    private String redirUrl;

    private String portalID;
    private String accountsPortalBaseUrl;
    private String clientID;
    private String clientSecret;
    private String scopes;
    /**
     * specialCaseScope and specialCasePortalID are set before a scope-enhancement sign-in, and
     * handleRedirection clears them once that redirect is handled.
     */
    private static String specialCaseScope;
    private static String specialCasePortalID;

    /**
     * Creating the instance also opens the database through DBHelper.
     */
    private IAMClientSDKImpl(Context context){
        this.mContext = context;
        DBHelper.getInstance(context);
        DBHelper.getInstance(context).getPortalUser(portalID);
    }

    @Override
    void setSpecialCaseScope(String scope){
        specialCaseScope = scope;
    }

    @Override
    void setSpecialCaseUser(String portalID) {
        specialCasePortalID = portalID;
    }


    public void setTokenCallback(IAMTokenCallback callback){
        tokenCallback = callback;
    }

    static IAMTokenCallback getTokenCallback(){
        return tokenCallback; }

    static OkHttpClient getHttpClient() {
        return httpClient;
    }

    private void setContext(Context context){
         this.mContext = context;
    }

    /**
     * Creates the instance on first call. Later calls only replace the stored context, so settings
     * from init survive across activities.
     */
    public static IAMClientSDKImpl getInstance(Context context){
        if(mInstance == null){
            mInstance = new IAMClientSDKImpl(context);
        }
        else{
            mInstance.setContext(context);
        }
        return mInstance;
    }

    @Override
    public boolean isPortalUserSignedIn(String portalid) {
        return (DBHelper.getInstance(mContext).getPortalUser(portalid))!=null;
    }


    @Override
    public void setNetworkClient(OkHttpClient client){
        httpClient = client;
    }

    @Override
    public void getOAuthTokenForAuthToken(final String authToken, final String igamAccountsURL, final IAMTokenCallback tokenCallback) {

        // Only the public key is checked here. When it is absent, generateKeys makes both halves.
        if(PrefHelper.getFromStoredPref(mContext, "publickey") != null){
            getOAuthTokenFromAuthToken(authToken,igamAccountsURL,tokenCallback);
        }
        else{
            // Key generation runs off the main thread. onPostExecute then continues on the main
            // thread only when generation succeeded.
            new AsyncTask<Void, Void, Void>(){
                private Exception keyError;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        CryptoUtil.generateKeys(mContext);
                    } catch (Exception e) {
                        keyError = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // A key-generation failure is reported as general_error, and no request is
                    // sent.
                    if (keyError != null) {
                        if (tokenCallback != null) {
                            tokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
                        }
                        return;
                    }
                    getOAuthTokenFromAuthToken(authToken,igamAccountsURL,tokenCallback);
                }
            }.execute();
        }
    }

    @Override
    public void startChromeTab(Context context, String iamAuthURL, int requestCode, IAMTokenCallback tokenCallback) {
        // Stored in the shared field because the result arrives later, in handleRedirection, after
        // the browser tab returns.
        IAMClientSDKImpl.tokenCallback = tokenCallback;
        Intent intent = new Intent(context, ChromeTabActivity.class);
        Util.startChromeTabActivity(intent, iamAuthURL, context, requestCode);
    }

    /**
     * Runs the code exchange on a background thread. The shared tokenCallback is called from that
     * thread, not from the main thread.
     */
    private void fetchOauthAndLogin(final String code, final String clientId, final String clientSecret, final String redirUrl,final String gtHash){
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    HashMap<String, String> postDataParams = new HashMap<>();
                    postDataParams.put("client_id", clientId);
                    postDataParams.put("redirect_uri", redirUrl);
                    postDataParams.put("client_secret", clientSecret);
                    postDataParams.put("code", code);
                    postDataParams.put("grant_type", "authorization_code");
                    postDataParams.put("rt_hash",gtHash);
                    // The token URL is resolved from the context, not passed in by the caller.
                    String iamOAuthTokenURL = URLUtil.getIAMOAuthTokenURL(mContext);
                    IAMNetworkResponse iamNetworkResponse = NetworkingUtil.getInstance().requestUrlConnection(iamOAuthTokenURL,postDataParams,null);
                    JSONObject oauthResponse = iamNetworkResponse.getResponse();
                    // Success requires both an access token and a refresh token. A reply with only
                    // one of them is treated as a failure.
                    if (oauthResponse.has("access_token") && oauthResponse.has("refresh_token"))
                    {
                        // expires_in goes to AccountsHandler to compute the stored expiry.
                        Long expiry = AccountsHandler.getInstance(mContext).calculateExpiry(oauthResponse.getLong("expires_in"));
                        // The user row is written before the token row. The two rows are tied only
                        // through the portal ID from init.
                        addUserToDBandInstance(clientId,clientSecret);
                        TokenTable tokenModel = addTokenToDB(oauthResponse.getString("access_token"),oauthResponse.getString("refresh_token"),expiry);
                        if (tokenCallback != null) {
                            IAMToken token = new IAMToken(tokenModel.getAuthToken(), tokenModel.getMillisRemaining());
                            tokenCallback.onTokenFetchComplete(token);
                        }
                    }
                    else
                    {
                        // A reply without an "error" field falls back to general_error.
                        IAMErrorCodes iamErrorCode = IAMErrorCodes.general_error;
                        if(oauthResponse.has("error")){
                            String error = oauthResponse.getString("error");
                            iamErrorCode = Util.getErrorCode(error);
                        }
                        if (tokenCallback != null) {
                            tokenCallback.onTokenFetchFailed(iamErrorCode);
                        }
                    }
                } catch (Exception e) {
                    if (tokenCallback != null) {
                        // Exceptions, including a missing expires_in or other absent fields, are
                        // mapped from their message text.
                        tokenCallback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
                    }
                }
                return null;
            }
        }.execute();
    }

    private void getOAuthTokenFromAuthToken(final String authToken, final String igamAccountsURL, final IAMTokenCallback tokenCallback){
        // On the main thread, the request moves to an AsyncTask, and the result is handled back on
        // the main thread. On any other thread, both steps run synchronously on the caller's
        // thread.
        if(Util.isMainThread()){
            new AsyncTask<Void, Void, IAMNetworkResponse>(){
                @Override
                protected IAMNetworkResponse doInBackground(Void... params) {
                    return callToFetchOAuthTokenFromAuthToken(igamAccountsURL,authToken);
                }
                @Override
                protected void onPostExecute(IAMNetworkResponse result) {
                    super.onPostExecute(result);
                    setOAuthTokenFromAuthToken(result,igamAccountsURL,tokenCallback);
                }
            }.execute();
        }
        else{
            IAMNetworkResponse response = callToFetchOAuthTokenFromAuthToken(igamAccountsURL,authToken);
            setOAuthTokenFromAuthToken(response,igamAccountsURL,tokenCallback);
        }
    }

    private IAMNetworkResponse callToFetchOAuthTokenFromAuthToken(String igamAccountsURL,  String authToken){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("grant_type", "client_authtooauth");
        hashMap.put("client_id", getClientID());
        // The stored public key is sent as ss_id. The ga_id and gt_sec in the reply are decrypted
        // with the matching private key in setOAuthTokenFromAuthToken.
        hashMap.put("ss_id", PrefHelper.getFromStoredPref(mContext,"publickey"));
        hashMap.put("authToken",authToken);
        hashMap.put("scope",getScopes());
        hashMap.put("app_verify",URLUtil.getAppVerifyParams(mContext));
        // All parameters are appended to the URL for the portal ID. No post body is passed.
        String url = URLUtil.appendParamMap(URLUtil.getAuthToOAuthURL(igamAccountsURL,getPortalID()),hashMap).toString();
        IAMNetworkResponse response = NetworkingUtil.getInstance().requestUrlConnection(url,null,null);
        return response;
    }

    private void setOAuthTokenFromAuthToken(IAMNetworkResponse buildResponse, String igamAccountsURL, IAMTokenCallback tokenCallback){
        // A failed transport response is reported with its own error code, and the body is not
        // parsed.
        if(buildResponse.isSuccess()){
            try {
                JSONObject response = buildResponse.getResponse();
                if (response.has("access_token") && response.has("refresh_token")) {
                    Long expiry = AccountsHandler.getInstance(mContext).calculateExpiry(response.getLong("expires_in"));
                    // Requires gt_sec and ga_id along with the tokens. If either is missing, or
                    // either fails to decrypt, the catch below reports general_error.
                    String sec = response.getString("gt_sec");
                    String ga_id = response.getString("ga_id");
                    String unScramClientId = CryptoUtil.decryptWithRSA(mContext, ga_id);
                    String unScramClientSecret = CryptoUtil.decryptWithRSA(mContext, sec);
                    // The decrypted client ID and secret are stored in the user row. The token row
                    // then takes the scopes and portal ID from init.
                    addUserToDBandInstance(unScramClientId,unScramClientSecret);
                    TokenTable tokenModel = addTokenToDB(response.getString("access_token"), response.getString("refresh_token"), expiry);
                    if (tokenCallback != null) {
                        tokenCallback.onTokenFetchComplete(new IAMToken(tokenModel.getAuthToken(), tokenModel.getMillisRemaining()));
                    }
                } else {
                    String error = "";
                    if (response.has("error")) {
                        error = response.getString("error");
                    } else {
                        // Without an "error" field, the whole response text is handed to
                        // Util.getErrorCode.
                        error = response.toString();
                    }
                    if (tokenCallback != null) {
                        tokenCallback.onTokenFetchFailed(Util.getErrorCode(error));
                    }
                }
            } catch (Exception e) {
                if (tokenCallback != null) {
                    tokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
                }
            }
        }
        else{
            if (tokenCallback != null) {
                tokenCallback.onTokenFetchFailed(buildResponse.getIamErrorCodes());
            }
        }
    }

    /**
     * Builds the user row from the given client credentials and the configured portal ID.
     */
    private void addUserToDBandInstance(String ga_id, String gt_sec){
        PortalUser portalUser = new PortalUser();
        portalUser.setClientId(ga_id);
        portalUser.setClientSecret(gt_sec);
        portalUser.portalId = getPortalID();
        DBHelper.getInstance(mContext).addPortalUser(portalUser);
    }

    private TokenTable addTokenToDB(String token, String refreshToken,Long expiry){
        TokenTable authTokenModel = new TokenTable();
        authTokenModel.token = token;
        authTokenModel.refreshToken = refreshToken;
        // The scopes are saved as configured, not ordered by getOrderedScopes.
        authTokenModel.scopes = getScopes();
        authTokenModel.expiry = expiry;
        authTokenModel.portalId = getPortalID();
        DBHelper.getInstance(mContext).addToken(authTokenModel);
        return authTokenModel;
    }

    /**
     * Handles the browser redirect. It always reports onTokenFetchInitiated first, closes the tab
     * activity and finishes mActivity at the end. It then follows one branch: an error parameter,
     * a scope-enhancement return, a state mismatch, or a normal sign-in code.
     */
    @Override
    public void handleRedirection(Activity mActivity){
        if(tokenCallback != null){
            tokenCallback.onTokenFetchInitiated();
        }
        if(chromeTabActivity !=null){
            chromeTabActivity.finishActivity();
        }
        Intent intent = mActivity.getIntent();
        if(intent != null && intent.getData() != null){
            Uri data = intent.getData();
            String code;
            String ga_id;
            String gt_sec;
            // An "error" parameter takes priority over every other parameter.
            String errorParam = data.getQueryParameter("error");
            if (errorParam == null) {
                if(data.getQueryParameter("scope_enhanced") != null){
                    // Both special-case values must have been set before the browser was opened.
                    // Otherwise the cached user cannot be identified.
                    if(specialCaseScope != null && specialCasePortalID !=null){
                        // Stores the current app version code on the user's token row, then saves
                        // the new scopes in sorted form, then asks AccountsHandler for a token.
                        int versionCode = Util.getAppVersionCode(mContext);
                        DBHelper.getInstance(mContext).updateEnhancedVersion(specialCasePortalID,versionCode);
                        updateUserScope(specialCasePortalID,specialCaseScope);
                        AccountsHandler.getInstance(mContext).internalGetToken(specialCasePortalID,tokenCallback);
                        // Both values are cleared so a later redirect cannot reuse them.
                        specialCaseScope = null;
                        specialCasePortalID = null;
                    }
                    else{
                        if(tokenCallback!=null){
                            IAMErrorCodes iamErrorCode = Util.getNoUserErrorCode("Cached user data is not available - scope_enhanced");
                            tokenCallback.onTokenFetchFailed(iamErrorCode);
                        }
                    }
                }
                else if (!String.valueOf(PrefHelper.getFromStoredPref(mContext, "state")).equals(data.getQueryParameter("state"))) {
                    // A code that answers no sign-in page that this app opened is not used.
                    if (tokenCallback != null) {
                        tokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
                    }
                }
                else {
                    // Reached only when the returned state equals the one saved by
                    // getInternalIAMAuthUrl. String.valueOf turns a missing saved state into the
                    // text "null" instead of throwing.
                    code = data.getQueryParameter("code");
                    String rt_hash = data.getQueryParameter("gt_hash");
                    ga_id = data.getQueryParameter("ga_id");
                    gt_sec = data.getQueryParameter("gt_sec");

                    try {
                        // Both values must decrypt with the stored private key. If either fails,
                        // general_error is reported and the code is not exchanged.
                        String client_secret = CryptoUtil.decryptWithRSA(mContext, gt_sec);
                        String client_id = CryptoUtil.decryptWithRSA(mContext, ga_id);
                        // The redirect URL is taken from the activity and must match the one sent
                        // during sign-in, because it is posted with the code.
                        String redirURL = URLUtil.getRedirectURL(mActivity);
                        fetchOauthAndLogin(code, client_id, client_secret, redirURL, rt_hash);
                    } catch (Exception e) {
                        IAMErrorCodes iamErrorCode = IAMErrorCodes.general_error;
                        if (tokenCallback != null) {
                            tokenCallback.onTokenFetchFailed(iamErrorCode);
                        }
                    }
                }
            } else {
                if (tokenCallback != null) {
                    IAMErrorCodes iamErrorCode = Util.getErrorCode(errorParam);
                    tokenCallback.onTokenFetchFailed(iamErrorCode);
                }
            }
        }
        else{
            // A redirect without data still reaches the finish call below.
            IAMErrorCodes iamErrorCode = IAMErrorCodes.nodata;
                if(tokenCallback!=null) {
                    tokenCallback.onTokenFetchFailed(iamErrorCode);
                }
        }
        mActivity.finish();
    }

    /**
     * Looks up the stored user and leaves token checking and refresh to AccountsHandler.
     */
    @Override
    public void getToken(String portalID, IAMTokenCallback callback) {
        PortalUser portalUser = DBHelper.getInstance(mContext).getPortalUser(portalID);
        AccountsHandler.getInstance(mContext).getAuthToken(portalUser, callback,false);
    }

    /**
     * Each failure path calls onLogoutFailed. Inside the task, the listener is called from the
     * background thread.
     */
    @Override
    public void revoke(String portalID, final LogoutListener logoutListener) {
        if(isPortalUserSignedIn(portalID)) {
            PortalUser portalUser = DBHelper.getInstance(mContext).getPortalUser(portalID);
            final TokenTable token = DBHelper.getInstance(mContext).getToken(portalUser);
            if (token != null) {
                new AsyncTask<String, String, Void>() {
                    @Override
                    protected Void doInBackground(String[] params) {
                        try {
                            String refreshToken = token.getRefreshToken();
                            HashMap<String,String> revokeParams = new HashMap<>();
                            revokeParams.put("token",refreshToken);
                            String iamRevokeURL = URLUtil.getIAMRevokeURL(mContext);
                            IAMNetworkResponse revokeResponse = NetworkingUtil.getInstance().requestUrlConnection(iamRevokeURL,revokeParams,null);
                            JSONObject responseJSON = revokeResponse.getResponse();
                            // The revoke counts as successful when the response text contains
                            // "success" anywhere.
                            if (responseJSON.toString().contains("success")) {
                                // The token row is deleted before the user row. Both are removed
                                // only after the server confirms the revoke.
                                DBHelper.getInstance(mContext).deleteToken(token);
                                DBHelper.getInstance(mContext).deletePortalUser(portalID);
                                // Clears the in-memory client ID, secret, portal ID and scopes.
                                // The base URL and redirect URL are kept.
                                flush();
                                logoutListener.onLogoutSuccess();
                            } else {
                                logoutListener.onLogoutFailed();
                            }
                        } catch (Exception e) {
                            logoutListener.onLogoutFailed();
                        }
                        return null;
                    }
                }.execute();
            } else {

                logoutListener.onLogoutFailed();
            }
        }else{
            logoutListener.onLogoutFailed();
        }
    }

    /**
     * Sets every value the sign-in paths read, except the client secret.
     */
    @Override
    public void init(String accountsPortalBaseUrl, String redirUrl, String clientID, String portalID, String scopes) {
        setAccountsPortalBaseUrl(accountsPortalBaseUrl);
        setRedirUrl(redirUrl);
        setClientID(clientID);
        setPortalID(portalID);
        setScopes(scopes);
    }

    @Override
    public void getIAMAuthUrl(final HashMap<String, String> paramsMap, final UrlCallback urlCallback) {
        // When the public key is absent, keys are generated first. A generation failure is
        // ignored, and the URL is still built.
        if(PrefHelper.getFromStoredPref(mContext,"publickey") != null){
            getInternalIAMAuthUrl(paramsMap,urlCallback);
        }else{
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        CryptoUtil.generateKeys(mContext);
                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    getInternalIAMAuthUrl(paramsMap,urlCallback);
                }
            }.execute();
        }
    }

    private void getInternalIAMAuthUrl(HashMap<String, String> paramsMap, UrlCallback urlCallback){
        // The state is the Base64 form of a random UUID, cut to 20 characters. The 36-character
        // UUID encodes to 48 characters, so the cut always fits and also drops the trailing
        // newline that DEFAULT adds.
        String state = new String(android.util.Base64.encode(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT)).substring(0, 20);
        // Saved so that handleRedirection can compare it with the state returned in the redirect.
        PrefHelper.setIntoStoredPref(mContext, "state", state);
        String url = URLUtil.getIAMOAuthURL(mContext, state, paramsMap);
        if(urlCallback != null){
            urlCallback.onSuccess(url);
        }
    }

    String getAccountsPortalBaseUrl() {
        return accountsPortalBaseUrl;
    }

    private void setAccountsPortalBaseUrl(String accountsPortalBaseUrl) {
        this.accountsPortalBaseUrl = accountsPortalBaseUrl;
    }

    String getRedirUrl() {
        return redirUrl;
    }

    private void setRedirUrl(String redirUrl) {
        this.redirUrl = redirUrl;
    }

    private void flush(){
        setClientID(null);
        setClientSecret(null);
        setPortalID(null);
        setScopes(null);
    }

    private void setClientID(String clientID) {
        mInstance.clientID = clientID;
    }

    private void setClientSecret(String clientSecret) {
        mInstance.clientSecret = clientSecret;
    }

    private void setPortalID(String portalID) {
        mInstance.portalID = portalID;
    }

    public void setScopes(String scopes) {
        mInstance.scopes = scopes;
    }

    /**
     * The portal ID and client ID go through Util.encode on every read. The stored value stays as
     * it was given.
     */
    String getPortalID() {
        return Util.encode(mInstance.portalID);
    }

    String getClientID() {
        return Util.encode(mInstance.clientID);
    }

    public String getScopes() {
        return mInstance.scopes;
    }

    static void setChromeTabActivity(ChromeTabActivity tabActivity) {
        chromeTabActivity = tabActivity;
    }

    @Override
    public void setCypherKey(String key) {
            CryptoUtil.setCipherKey(key);
    }

    void updateUserScope(String portalID, String scope){
        DBHelper.getInstance(mContext).updateUserScopes(portalID, scope);
    }

    @Override
    public void enhanceToken(final String portalID, final String scopes, final HashMap<String, String> additionalParams, final IAMTokenCallback callback) {
         // Fetches a current token for the portal first. Only the access token from that result is
         // passed on to the scope enhancement, which reports to the original callback.
         getToken(portalID, new IAMTokenCallback() {
             @Override
             public void onTokenFetchInitiated() {
                 callback.onTokenFetchInitiated();
             }

             @Override
             public void onTokenFetchComplete(IAMToken iamToken) {
                 AccountsHandler.getInstance(mContext).internalEnhanceScope(mContext, portalID, iamToken.getToken() , scopes, additionalParams,callback);
             }

             @Override
             public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                 if(callback != null){callback.onTokenFetchFailed(iamErrorCodes);}
             }
         });
    }
}
