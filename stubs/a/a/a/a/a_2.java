// Stand-in for a CSV writing library: the writer and its builder; opencsv's CSVWriter does the quoting.
package a.a.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import au.com.bytecode.opencsv.CSVWriter;

/**
 * Built with a_2.a(separator).a(charset).b(quoteChar).a(int).a(); a(file, callback) then creates
 * or overwrites the file and lets the callback append rows through an f_2.
 */
public class a_2 {
    private final char separator;
    private final String charset;
    private final char quoteChar;

    private a_2(Builder builder) {
        this.separator = builder.separator;
        this.charset = builder.charset;
        this.quoteChar = builder.quoteChar;
    }

    /** Starts a builder with the field separator. */
    public static Builder a(char separator) {
        return new Builder(separator);
    }

    public void a(File file, e_2 callback) throws IOException {
        CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), charset),
                separator, quoteChar);
        try {
            callback.a(new f_2(writer));
        } finally {
            writer.close();
        }
    }

    public void a(String filePath, e_2 callback) throws IOException {
        a(new File(filePath), callback);
    }

    public static class Builder {
        private final char separator;
        private String charset = "UTF-8";
        private char quoteChar = CSVWriter.DEFAULT_QUOTE_CHARACTER;

        private Builder(char separator) {
            this.separator = separator;
        }

        /** Charset name of the file. */
        public Builder a(String charset) {
            this.charset = charset;
            return this;
        }

        /** Quote character. */
        public Builder b(char quoteChar) {
            this.quoteChar = quoteChar;
            return this;
        }

        /** A further option the callers set to 1; this stand-in has no use for it (every field is quoted). */
        public Builder a(int option) {
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
