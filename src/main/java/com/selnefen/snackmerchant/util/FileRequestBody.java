/*
 * Streams a file as an OkHttp request body in steps of 2048 bytes. It flushes the sink after each
 * step and reports the running byte total, measured against the file length, to an optional
 * listener. Only the create factory sets the file, type and listener.
 */
package com.selnefen.snackmerchant.util;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody extends RequestBody {

    private ProgressListener listener;
    private File file;
    private MediaType mediaType;

    private static final int SEGMENT_SIZE = 2048;

    public static FileRequestBody create(File file, MediaType mediaType, @Nullable ProgressListener listener) {
        FileRequestBody body = new FileRequestBody();
        body.file = file;
        body.mediaType = mediaType;
        body.listener = listener;
        return body;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        Source source = null;
        try {
            source = Okio.source(file);

            long total = 0;
            long read;
            // Each read moves at most SEGMENT_SIZE bytes straight into the sink's buffer. The
            // flush right after it makes the reported total follow the bytes written onward, not
            // just the bytes buffered.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {

                total += read;
                sink.flush();

                //通知上传进度
                if (listener != null) {
                    listener.completed(contentLength(), total);
                }

            }
        } finally {
            // Closes the file source even when a read, flush or listener call throws.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void completed(long totalBytes, long currentBytes);
    }

}
