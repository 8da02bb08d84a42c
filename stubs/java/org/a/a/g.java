// Stand-in for the SOAP request object that the code calls org.a.a.g: a method name in a namespace
// with its ordered (name, value) parameters.
package org.a.a;

import java.util.ArrayList;
import java.util.List;

public class g {
    private final String namespace;
    private final String method;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    /** A call of method in namespace, with no parameters yet. */
    public g(String namespace, String method) {
        this.namespace = namespace;
        this.method = method;
    }

    /** Adds a parameter; parameters are sent in the order they were added. */
    public g b(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getMethod() {
        return method;
    }

    public int getPropertyCount() {
        return names.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getPropertyValue(int index) {
        return values.get(index);
    }
}
