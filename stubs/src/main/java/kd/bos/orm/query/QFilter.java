/*
 * Stand-in for the host's query filter: one property compared with = or != to a value.
 */
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp) && !"!=".equals(cp)) {
            throw new IllegalArgumentException("unsupported compare: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Values of different types compare by their text, so a Long id matches its string form.
     */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean equal = Objects.equals(actual, value)
                || (actual != null && value != null && actual.toString().equals(value.toString()));
        return "=".equals(cp) == equal;
    }
}
