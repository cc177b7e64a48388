// Stand-in for a CSV writing library: the callback that appends a file's rows.
package a.a.a.a;

public interface e_2 {
    void a(f_2 rows);
}
