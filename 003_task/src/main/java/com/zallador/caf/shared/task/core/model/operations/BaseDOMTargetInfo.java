/*
 * Extends BaseTargetInfo with a settable DOM Element, kept in a protected field that subclasses
 * can also reach directly.
 */
package com.zallador.caf.shared.task.core.model.operations;

import org.w3c.dom.Element;

public class BaseDOMTargetInfo extends BaseTargetInfo {
    protected Element targetElement;

    public Element getTargetElement() {
        return targetElement;
    }

    public void setTargetElement(Element targetElement) {
        this.targetElement = targetElement;
    }
}
