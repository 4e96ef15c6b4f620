/*
 * Wraps each response body so that reads report progress to a listener. intercept lets the request
 * proceed, then swaps in ProgressResponseBody, which passes through type and length and counts
 * bytes as the caller reads the source. Progress is reported on whatever thread consumes the body,
 * once per read call.
 */
package com.selnefen.snackmerchant.interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 网络拦截器：响应体读取时回报下载进度
 */
public class DownloadProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        /**
         * @param bytesRead     已读取字节数
         * @param contentLength 总字节数，未知时为 -1
         * @param done          是否读取完毕
         */
        void update(long bytesRead, long contentLength, boolean done);
    }

    private final ProgressListener listener;

    public DownloadProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // Responses without a body are returned unchanged and produce no progress calls.
        if (body == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(body, listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @NonNull
        @Override
        public BufferedSource source() {
            // The source is built once and cached, so repeated source() calls share one running
            // total instead of restarting from zero.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long totalBytesRead = 0L;

                    @Override
                    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // A read returning -1 marks the end of the stream: it adds nothing to the
                        // total and reports done with the final count, for example 1000 of 1000
                        // bytes.
                        boolean done = bytesRead == -1;
                        totalBytesRead += done ? 0 : bytesRead;
                        listener.update(totalBytesRead, body.contentLength(), done);
                        return bytesRead;
                    }
                });
            }
            return source;
        }
    }
}
