package com.melrera.elreno.fan360.alias;

import java.util.Objects;

/**
 * The value shared by every kind of alias. Subclasses add the typed code that says what the value
 * is.
 */
public abstract class BaseAlias {

    public String value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseAlias that = (BaseAlias) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
