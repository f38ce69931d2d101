package com.talrero.caf.faces.data.dir;

import com.talrero.caf.faces.data.dir.query.Term;

/**
 * A filter of a people search: the attribute (its value source) and the value it must match. The people search
 * names the term's attribute value source and value the filter's value source and value.
 */
public class PeopleSearchFilter extends Term {
    private static final long serialVersionUID = 1L;

    /**
     * These accessors are aliases of Term's attribute value source and value, so the form fields
     * and the query share one state.
     */
    public PrincipalAttributeValueSource getValueSource() {
        return getAttrValueSource();
    }

    public void setValueSource(PrincipalAttributeValueSource valueSource) {
        setAttrValueSource(valueSource);
    }

    /** @return the value source in its string form, a select's value */
    public String getValueSourceString() {
        return (getValueSource() != null) ? getValueSource().toString() : null;
    }

    public void setValueSourceString(String valueSource) {
        // Always builds a new value source from the select's string value.
        setValueSource(new PrincipalAttributeValueSource(valueSource));
    }

    public String getValue() {
        return getAttrValue();
    }

    public void setValue(String value) {
        setAttrValue(value);
    }
}
