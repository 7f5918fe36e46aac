/*
 * Downloads a URL into a local file in the background through one shared OkHttp client held by a
 * lazily created singleton. download queues the request and returns at once. On OkHttp's worker
 * thread the response body is streamed in 2048-byte chunks into dirPath/fileName, with percent
 * progress reported while the length is known. The listener finally receives either the written
 * file or the exception that stopped it.
 */
package com.solvivo.app.doufang.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private final OkHttpClient client;

    private static FileDownloader instance;

    /**
     * Creates the instance on the first call; later calls return the same object and so share its
     * client.
     */
    public static FileDownloader getInstance() {
        if (instance == null)
            instance = new FileDownloader();
        return instance;
    }

    private FileDownloader() {
        this.client = new OkHttpClient();
    }

    public void download(final String url, final String dirPath, final String fileName, final DownloadListener2 listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        // The listener methods run later on OkHttp's callback thread, not on the thread that
        // called download.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached when no response arrives; no directory or file is touched on this path.
                listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File dir = new File(dirPath);
                // The directory is made before the status check, so it can exist even when the
                // download then fails.
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, fileName);
                try {
                    inputStream = response.body().byteStream();
                    // A non-success status is thrown as an IOException so the catch below passes
                    // it to onError before any output file is opened.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length, in which case no
                    // progress is reported.
                    final long total = response.body().contentLength();
                    long sum = 0;
                    fos = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        if (total > 0)
                            listener.onProgress(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloaded(file);
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException ignored) {
                    }

                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }
}
