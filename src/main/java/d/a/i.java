/*
 * Holds four int constants, each assigned once in a static initializer and never changed
 * afterwards.
 */
package d.a;

// Resource ids.
public final class i {
    public static final int a;
    public static final int b;
    public static final int c;
    public static final int d;

    static {
        a = 2131951621;
        b = 2131952079;
        c = 2131952091;
        d = 2131952092;
    }
}
