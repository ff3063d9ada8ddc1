/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Sends the request; the callback runs on the main thread.
     */
    public void executeAsync() {
        // Returns nothing, where the SDK's executeAsync returns a GraphRequestAsyncTask for the
        // running request.
        Uri.Builder query = new Uri.Builder();
        if (accessToken != null) {
            query.appendQueryParameter("access_token", accessToken.getToken());
        }
        for (String key : parameters.keySet()) {
            query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        GraphHttp.request(httpMethod.name(), graphPath, query.build().getEncodedQuery() == null ? "" : query.build().getEncodedQuery(), new GraphHttp.Answer() {
            @Override
            public void onAnswer(int code, String body, IOException failure) {
                if (callback == null) {
                    return;
                }
                if (failure != null) {
                    // A failure reaches the callback only as a message string in GraphResponse,
                    // where the SDK's GraphResponse carries a FacebookRequestError.
                    callback.onCompleted(new GraphResponse(null, failure.toString()));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject error = json.optJSONObject("error");
                    callback.onCompleted(error != null || code != 200
                            ? new GraphResponse(null, error != null ? error.optString("message") : "HTTP " + code)
                            : new GraphResponse(json, null));
                } catch (JSONException e) {
                    callback.onCompleted(new GraphResponse(null, e.toString()));
                }
            }
        });
    }
}
