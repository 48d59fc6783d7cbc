/*
 * Builds a multipart POST to RequestT's base URL plus the given path and queues it on the shared
 * client, which runs it on OkHttp's own threads. Progress is only reported as 0 before sending and
 * as 100 on success. The listener then gets either the reply text or a failure message.
 */
package cn.solbetix.base.network;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a picture as multipart form data: the map's "ImagUrl" names the local file, every other
 * entry goes as a text field. The listener is called off the main thread.
 */
public class FileUpload extends RequestT {

    private final String mUrl;

    private FileUpload(String url) {
        mUrl = url;
    }

    public static FileUpload get(String url) {
        return new FileUpload(url);
    }

    public void upload(Map<String, String> params, final OnUploadListener listener) {
        // Map order decides part order; the file part is always named "file", whatever key brought
        // it.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if ("ImagUrl".equals(param.getKey())) {
                // The file is read when the request is sent, not here, so a missing file surfaces
                // through onUploadFailed.
                File file = new File(param.getValue());
                body.addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));
            } else {
                // A null value goes as an empty field, because a form part needs text.
                body.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        Request request = new Request.Builder().url(sBaseUrl + mUrl)
                .header("Token", params.containsKey("Token") ? params.get("Token") : "")
                .post(body.build()).build();
        // This call runs on the caller's thread before the request is queued; every later call
        // comes from OkHttp's threads.
        listener.uploadProgress(0);
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null".
                listener.onUploadFailed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    listener.uploadProgress(100);
                    listener.onUploadSuccess(json);
                } else {
                    // For example "500 Internal Server Error".
                    listener.onUploadFailed(response.code() + " " + response.message());
                }
            }
        });
    }

    public interface OnUploadListener {
        void onUploadSuccess(String json);

        void onUploadFailed(String msg);

        void uploadProgress(int progress);
    }
}
