/*
 * Pairs a config type code with a config body of any type T. equals and hashCode combine both
 * parts.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.common.ReferenceTerm;

import java.util.Objects;

/**
 * A server config of one type: the type code and the config body.
 */
public class ConfigWrapper<T>{
    public ReferenceTerm<ConfigTypeCode> typeCd;
    public T config;

    public ConfigWrapper() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        // Exact class match. Because of type erasure, wrappers with different T are still compared
        // only by their field values.
        if(o == null ||ConfigWrapper.class != o.getClass()){

            return false;
        }
        ConfigWrapper<?> that = (ConfigWrapper<?>) o;
        return Objects.equals(this.typeCd,that.typeCd)
                && Objects.equals(this.config,that.config);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals.
        return Objects.hash(this.typeCd,this.config);
    }
}
