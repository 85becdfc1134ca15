/*
 * Builds a user-agent string from g entries. b() registers a component that receives every g in
 * the container. The constructor formats that set once, and each a() call appends whatever the
 * registry holds at that moment.
 */
package com.google.firebase.q;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i {

    private final String userAgent;
    private final e_2 registry;

    d_2(Set<g> libraries, e_2 registry) {
        this.userAgent = toUserAgent(libraries);
        this.registry = registry;
    }

    public static n<i> b() {
        return n.a(i.class)
                .b(u.l(g.class))
                .f(container -> new d_2(container.c(g.class),
                        e_2.a()))
                .d();
    }

    /**
     * Writes each entry as b(), a slash, then c(), with single spaces between and none at the end,
     * so two entries give "p/1 q/2". An empty set gives an empty string.
     */
    private static String toUserAgent(Set<g> libraries) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<g> iterator = libraries.iterator(); iterator.hasNext(); ) {
            g library = iterator.next();
            sb.append(library.b());
            sb.append('/');
            sb.append(library.c());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        if (registry.b().isEmpty()) {
            return userAgent;
        } else {
            return userAgent + " " + toUserAgent(registry.b());
        }
    }
}
