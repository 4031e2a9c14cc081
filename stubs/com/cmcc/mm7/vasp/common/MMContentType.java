// A stand-in for the operator's MM7 VASP library, written for this project (see stubs/mmsc for the MMSC stand-in).
package com.cmcc.mm7.vasp.common;

import java.util.Locale;
import java.util.Objects;

/**
 * A MIME content type such as "image/gif". Two types are equal when their
 * base types (before any ";" parameter) match, ignoring case.
 */
public class MMContentType {

    private final String type;

    public MMContentType(String type) {
        this.type = Objects.requireNonNull(type, "content type").trim();
    }

    /** The base type in lower case, without parameters. */
    private String base() {
        int i = type.indexOf(';');
        return (i < 0 ? type : type.substring(0, i)).trim().toLowerCase(Locale.ROOT);
    }

    public boolean equals(Object o) {
        return o instanceof MMContentType && base().equals(((MMContentType) o).base());
    }

    public int hashCode() {
        return base().hashCode();
    }

    /** The MIME type as given. */
    public String toString() {
        return type;
    }
}
