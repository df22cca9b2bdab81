/*
 * Immutable holder for a long and five component objects, all fixed when the constructor runs.
 */
package j.a.a.a.p.g;

public class t {
    public final long f;
    public final e_2 a;
    public final p b;
    public final o c;
    public final m_2 d;
    public final b e;

    public t(long f, e_2 a, p b, o c, m_2 d, b e, g_2 g, int h, int i) {
        this.f = f;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
