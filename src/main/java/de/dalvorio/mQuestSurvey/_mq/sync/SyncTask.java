/*
 * Runs HTTP GET requests to the sync server off the main thread and reports the outcome to a
 * Sync.Callback.Get. loadMetaData builds the metadata URL from the stored configuration and starts
 * a Get task with the MetaData response class and no extra headers. The task holds its context and
 * callback only weakly and performs the request in doInBackground, mapping it with
 * Sync.Response.map. onPostExecute then routes the result to didGet or didGetFailed.
 */
package de.dalvorio.mQuestSurvey._mq.sync;

import android.content.Context;
import android.os.AsyncTask;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.sync.response.MetaData;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SyncTask {

    public static void loadMetaData(Context context, Sync.Callback.Get callback, int context2) {
        HttpUrl url;
        try {
            // Config and URL are both built here, so a missing or unparsable host is reported
            // through didGetFailed on the calling thread, and no task is started.
            url = Sync.Endpoint.metaData(Sync.Config.build(context));
        } catch (IllegalArgumentException invalidAddress) {
            // no or invalid server address configured
            callback.didGetFailed(context, SyncResponse.illegalStateError("Invalid server address: " + invalidAddress.getMessage()),
                    Sync.Type.GET_META_DATA, context2);
            return;
        }
        Input input = Input.build(url, Collections.emptyMap(), MetaData.class);
        (new Get(context, callback, Sync.Type.GET_META_DATA, context2)).execute(input);
    }

    public static class Input {
        /**
         * Must not be null, since every entry is copied into the request as a header.
         */
        Map<String,String> header;
        Class responseClass;
        HttpUrl url;

        public static Input build(HttpUrl url, Map<String, String> header, Class responseClass) {
            Input input = new Input();
            input.url = url;
            input.header = header;
            input.responseClass = responseClass;
            return  input;
        }
    }

    /**
     * HTTP-Get AsyncTask.
     */
    public static class Get extends AsyncTask<Input, Void, SyncResponse> {

        private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(Get.class.getSimpleName());

        /**
         * Weak references keep a pending task from holding the context or callback in memory, so
         * either may be gone by the time the task finishes.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<Sync.Callback.Get> callbackRef;
        private final int syncType;
        private final int requestContext;

        public Get(Context context, Sync.Callback.Get callback, int type, int context2) {
            this.contextRef = new WeakReference<>(context);
            this.callbackRef = new WeakReference<>(callback);
            this.syncType = type;
            this.requestContext = context2;
        }

        @Override
        protected SyncResponse doInBackground(Input... inputs) {
            Context context = contextRef.get();
            if (context == null) {
                return SyncResponse.illegalStateError("Context reference got lost.");
            }
            // Only the first input is used; any further inputs are ignored.
            Input input = inputs[0];
            Response response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder request = new Request.Builder().url(input.url).get();
                for (Map.Entry<String, String> header : input.header.entrySet()) {
                    request.addHeader(header.getKey(), header.getValue());
                }
                response = client.newCall(request.build()).execute();
                return Sync.Response.map(response, input.responseClass);

            } catch (SSLHandshakeException sslEx) {
                // SSLHandshakeException extends IOException, so it is caught first to get its own
                // error kind.
                return SyncResponse.encryptionError("Cannot establish an encrypted (SSL) connection: " + sslEx.getMessage());

            } catch (IOException ioEx) {
                return SyncResponse.connectionError("I/O-error while making/reading request: " + ioEx.getMessage());

            } finally {
                // Closing the response releases the connection; this runs after Sync.Response.map
                // has already read the body.
                if (response != null) {
                    response.close();
                }
            }
        }

        @Override
        protected void onPostExecute(SyncResponse response) {
            // Runs on the main thread once doInBackground has returned.
            Sync.Callback.Get callback = callbackRef.get();
            // With no callback there is nobody to notify, so the result is only logged.
            if (callback == null) {
                log.error(String.format("Sync HTTP GET (sync-type: %s | context: %s) callback reference got lost.", syncType, requestContext));
                return;
            }
            Context context = contextRef.get();
            // A lost context overrides any result, and the callback then receives a null context.
            if (context == null) {
                response = SyncResponse.illegalStateError("Context reference got lost.");
            }
            // Guards against a null result before isError is called.
            if (response == null) {
                response = SyncResponse.responseError("Received an invalid/empty response.");
            }
            if (response.isError()) {
                callback.didGetFailed(context, response, syncType, requestContext);

            } else if (response.getHttpCode() >= 200 && response.getHttpCode() < 300) {
                // Only a non-error response with a 2xx code counts as success.
                callback.didGet(context, response, syncType, requestContext);

            } else {
                // Non-error responses with codes outside 200..299, such as redirects, are reported
                // as failures.
                callback.didGetFailed(context, response, syncType, requestContext);
            }

        }
    }
}
