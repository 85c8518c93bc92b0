// Stand-in for the PDF viewer widget: a plain View that checks the document at load() and reports
// onLoad (with a page count) or onError. It renders nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;
    private boolean loaded;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> Files.readAllBytes(file.toPath()));
    }

    /** Pages of the last loaded document, 0 before a load succeeded. */
    public int getPageCount() {
        return pageCount;
    }

    /** True once a document loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    private interface Source {
        byte[] read() throws IOException;
    }

    public class Configurator {

        private final Source source;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(Source source) {
            this.source = source;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        /** Reads the document; reports onError when it cannot be read or is no PDF. */
        public void load() {
            loaded = false;
            pageCount = 0;
            try {
                byte[] data = source.read();
                if (data == null || data.length < 4 || data[0] != '%' || data[1] != 'P' || data[2] != 'D' || data[3] != 'F') {
                    throw new IOException("not a PDF document");
                }
                Matcher matcher = PAGE.matcher(new String(data, StandardCharsets.ISO_8859_1));
                int pages = 0;
                while (matcher.find()) {
                    pages++;
                }
                pageCount = Math.max(pages, 1);
                loaded = true;
            } catch (IOException | RuntimeException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            invalidate();
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
        }
    }
}
