/*
 * Adapts one of two NullFilteringHeadersMap predicates to ObjectFilter, and the constructor's kind
 * picks which one.
 */
package androidx.media3.datasource;

import java.util.Map;

import unnamed.ObjectFilter;

public final class a implements ObjectFilter {
    public final int e;

    public a(int kind) {
        this.e = kind;
    }

    @Override
    public final boolean apply(Object value) {
        // Kind 0 casts the value to Map.Entry and any other kind casts it to String, so a value of
        // the wrong type throws ClassCastException.
        switch (this.e) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) value);
            default:
                return DefaultHttpDataSource.NullFilteringHeadersMap.c((String) value);
        }
    }
}
