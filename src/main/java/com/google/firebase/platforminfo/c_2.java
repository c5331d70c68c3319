package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements UserAgentPublisher {
    private final String a;
    private final GlobalLibraryVersionRegistrar b_3;

    /**
     * The info set is joined once here; the extra source is read again on every call to getUserAgent().
     */
    c_2(Set<LibraryVersion> infos, GlobalLibraryVersionRegistrar extraSource) {
        this.a = d(infos);
        this.b_3 = extraSource;
    }

    public static Component<UserAgentPublisher> b() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(c_2::access$400);
        return builder.build();
    }

    // Factory invoked by the component registered in b().
    static UserAgentPublisher access$400(ComponentContainer container) {
        return new c_2(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    /**
     * Joins each entry as b() + '/' + c() with single spaces between entries and no trailing
     * space. Two entries give "x/1 y/2"; an empty set gives "".
     */
    private static String d(Set<LibraryVersion> infos) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = infos.iterator();
        while (it.hasNext()) {
            LibraryVersion info = it.next();
            sb.append(info.getLibraryName());
            sb.append('/');
            sb.append(info.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // com.google.firebase.platforminfo.UserAgentPublisher
    public String getUserAgent() {
        // Skips the extra separator when the extra set is empty, so the result never ends in a
        // space.
        if (this.b_3.getRegisteredVersions().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d(this.b_3.getRegisteredVersions());
    }
}
