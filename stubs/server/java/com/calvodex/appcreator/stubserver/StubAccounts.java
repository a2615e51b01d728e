/*
 * Stand-in for the sign-in (accounts) service, served by StubServer at its own address: the
 * authorize page that redirects back with a one-time code (and, for a customer-portal sign-in,
 * the client encrypted with the app's key), the token endpoint (code and refresh grants) and
 * revoke. Codes and tokens live in memory for the life of the server.
 */
package com.calvodex.appcreator.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class StubAccounts {

    private static final String TOKEN_PREFIX = "Zoho-oauthtoken ";

    /** What a code was issued for; a code is used once. */
    private static final class Grant {
        final String redirectUri;
        final String scope;

        Grant(String redirectUri, String scope) {
            this.redirectUri = redirectUri;
            this.scope = scope;
        }
    }

    private static final class AccessToken {
        final String refreshToken;
        final long expiresAt;

        AccessToken(String refreshToken, long expiresAt) {
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    private final String clientId;
    private final String clientSecret;
    private final long tokenLifetimeSeconds;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    /** Live refresh tokens and the scope they were granted. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    private StubServer server;

    StubAccounts(String clientId, String clientSecret, long tokenLifetimeSeconds) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenLifetimeSeconds = tokenLifetimeSeconds;
    }

    void addRoutes(StubServer server) {
        this.server = server;
        server.route("GET", "/oauth/v2/auth", this::authorize);
        server.route("POST", "/oauth/v2/token", this::token);
        server.route("POST", "/oauth/v2/token/revoke", this::revoke);
    }

    /**
     * The refresh token behind the live access token of an "Authorization: Zoho-oauthtoken ..."
     * header, or null when the header carries no live token.
     */
    public String userOfAuthorizationHeader(String header) {
        if (header == null || !header.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        AccessToken token = accessTokens.get(header.substring(TOKEN_PREFIX.length()).trim());
        if (token == null || System.currentTimeMillis() >= token.expiresAt
                || !refreshTokens.containsKey(token.refreshToken)) {
            return null;
        }
        return token.refreshToken;
    }

    /** How many refresh tokens are live: made by a sign-in and not revoked since. */
    public int liveRefreshTokenCount() {
        return refreshTokens.size();
    }

    /** The browser's sign-in: signs the one user in at once and redirects back with a code. */
    private void authorize(StubServer.Request request) throws IOException, JSONException {
        String redirectUri = request.query("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            request.send(400, "text/plain;charset=UTF-8", "redirect_uri is missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder location = new StringBuilder(redirectUri).append(redirectUri.contains("?") ? '&' : '?');
        if (!clientId.equals(request.query("client_id"))) {
            location.append("error=invalid_client");
        } else {
            String code = newToken();
            codes.put(code, new Grant(redirectUri, request.query("scope")));
            location.append("code=").append(StubServer.encode(code));
            String appPublicKey = request.query("ss_id");
            if (appPublicKey != null) {
                // A customer-portal sign-in: the app sent its public key, and gets the client that
                // its token requests must use, encrypted for it.
                location.append("&ga_id=").append(StubServer.encode(encryptFor(appPublicKey, clientId)))
                        .append("&gt_sec=").append(StubServer.encode(encryptFor(appPublicKey, clientSecret)));
            }
        }
        String state = request.query("state");
        if (state != null) {
            location.append("&state=").append(StubServer.encode(state));
        }
        request.redirect(location.toString());
    }

    private void token(StubServer.Request request) throws IOException, JSONException {
        Map<String, String> form = request.form();
        String grantType = form.get("grant_type");
        if ("authorization_code".equals(grantType)) {
            if (!clientId.equals(form.get("client_id"))) {
                request.sendJson(200, error("invalid_client"));
                return;
            }
            // A wrong secret leaves the code unused; a right one uses it up.
            Grant grant = !clientSecret.equals(form.get("client_secret")) || form.get("code") == null
                    ? null : codes.remove(form.get("code"));
            if (grant == null) {
                request.sendJson(200, error("invalid_code"));
                return;
            }
            if (form.get("redirect_uri") != null && !grant.redirectUri.equals(form.get("redirect_uri"))) {
                request.sendJson(200, error("invalid_redirect_uri"));
                return;
            }
            String refreshToken = newToken();
            refreshTokens.put(refreshToken, grant.scope == null ? "" : grant.scope);
            request.sendJson(200, newAccessToken(refreshToken).put("refresh_token", refreshToken));
        } else if ("refresh_token".equals(grantType)) {
            String refreshToken = form.get("refresh_token");
            if (refreshToken == null || !refreshTokens.containsKey(refreshToken)
                    || (form.get("client_secret") != null && !clientSecret.equals(form.get("client_secret")))) {
                request.sendJson(200, error("invalid_code"));
                return;
            }
            request.sendJson(200, newAccessToken(refreshToken));
        } else {
            request.sendJson(200, error("invalid_grant"));
        }
    }

    /** Revoking a refresh token ends it and every access token made from it. */
    private void revoke(StubServer.Request request) throws IOException, JSONException {
        String token = request.form().get("token");
        if (token == null || refreshTokens.remove(token) == null) {
            request.sendJson(200, new JSONObject().put("status", "failure").put("error", "invalid_token"));
            return;
        }
        accessTokens.values().removeIf(access -> access.refreshToken.equals(token));
        request.sendJson(200, new JSONObject().put("status", "success"));
    }

    private JSONObject newAccessToken(String refreshToken) throws JSONException {
        String accessToken = newToken();
        accessTokens.put(accessToken, new AccessToken(refreshToken,
                System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        return new JSONObject()
                .put("access_token", accessToken)
                .put("expires_in", tokenLifetimeSeconds)
                .put("token_type", "Bearer")
                .put("scope", refreshTokens.get(refreshToken))
                .put("api_domain", server.getBaseUrl());
    }

    /**
     * The text RSA-encrypted (PKCS#1 padding) with the app's public key (X.509, URL-safe Base64),
     * in Base64.
     */
    private static String encryptFor(String publicKey, String text) throws IOException {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getUrlDecoder().decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Unusable public key in ss_id", e);
        }
    }

    private static JSONObject error(String code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
