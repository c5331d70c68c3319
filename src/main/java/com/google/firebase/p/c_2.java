package com.google.firebase.p;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
    private final String a;
    private final d_2 b_3;

    /**
     * The info set is joined once here; the extra source is read again on every call to a().
     */
    c_2(Set<f_2> infos, d_2 extraSource) {
        this.a = d(infos);
        this.b_3 = extraSource;
    }

    public static com.google.firebase.components.d_2<i> b() {
        com.google.firebase.components.d_2.b builder = com.google.firebase.components.d_2.a(i.class);
        builder.b(q.j(f_2.class));
        builder.e(b.b());
        return builder.c();
    }

    // Factory invoked by the component registered in b().
    static i access$400(com.google.firebase.components.e_2 container) {
        return new c_2(container.d(f_2.class), d_2.a());
    }

    /**
     * Joins each entry as b() + '/' + c() with single spaces between entries and no trailing
     * space. Two entries give "x/1 y/2"; an empty set gives "".
     */
    private static String d(Set<f_2> infos) {
        StringBuilder sb = new StringBuilder();
        Iterator<f_2> it = infos.iterator();
        while (it.hasNext()) {
            f_2 info = it.next();
            sb.append(info.b());
            sb.append('/');
            sb.append(info.c());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // com.google.firebase.p.i
    public String a() {
        // Skips the extra separator when the extra set is empty, so the result never ends in a
        // space.
        if (this.b_3.b().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d(this.b_3.b());
    }
}
