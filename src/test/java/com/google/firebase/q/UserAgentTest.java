/*
 * Checks that the instance built by d_2.b() joins name/version pairs with single spaces, starting
 * with those in the container's set. A later call to a also includes a pair registered afterwards
 * on e_2.a().
 */
package com.google.firebase.q;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class UserAgentTest {
    @Test
    public void publishesRegisteredLibrariesThenTheGlobalOnes() {
        Set<g> libraries = new LinkedHashSet<>(Arrays.asList(new g("name1", "v1"), new g("name2", "v2")));
        // The container returns the same two-entry set for any type asked for, and n.create
        // rejects any type the component did not declare.
        i publisher = d_2.b().create(new com.google.firebase.components.n.Container() {
            @Override
            @SuppressWarnings("unchecked")
            public <X> Set<X> c(Class<X> type) {
                return (Set<X>) libraries;
            }
        });
        assertEquals("name1/v1 name2/v2", publisher.a());

        e_2.a().register(new g("global", "3"));
        assertEquals("name1/v1 name2/v2 global/3", publisher.a());
    }
}
