// Stand-in for a CSV writing library: appends rows to the file being written.
package a.a.a.a;

import java.util.List;

import au.com.bytecode.opencsv.CSVWriter;

public class f_2 {
    private final CSVWriter writer;

    f_2(CSVWriter writer) {
        this.writer = writer;
    }

    /** Appends each row of the list. */
    public void a(List<String[]> rows) {
        writer.writeAll(rows);
    }

    /** Appends one row. */
    public void a(String... fields) {
        writer.writeNext(fields);
    }
}
