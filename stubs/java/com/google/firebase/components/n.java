// Stand-in for a Firebase component (an SDK internal under the name that q/d_2 imports): it keeps
// its declared dependencies and factory, and makes its instance from a container, as the host's
// runtime does; the factory sees only the dependencies that were declared.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class n<T> {
    private final List<u> dependencies;
    private final Factory<T> factory;

    private n(List<u> dependencies, Factory<T> factory) {
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>();
    }

    public T create(Container container) {
        return factory.create(new Container() {
            @Override
            public <X> Set<X> c(Class<X> type) {
                if (!dependencies.contains(u.l(type))) {
                    throw new IllegalArgumentException("Undeclared dependency: " + type.getName());
                }
                return container.c(type);
            }
        });
    }

    public interface Container {
        <X> Set<X> c(Class<X> type);
    }

    public interface Factory<T> {
        T create(Container container);
    }

    public static final class Builder<T> {
        private final List<u> dependencies = new ArrayList<>();
        private Factory<T> factory;

        public Builder<T> b(u dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> f(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public n<T> d() {
            return new n<>(dependencies, factory);
        }
    }
}
