/*
 * Gives access to a DOM Element that an operation targets.
 */
package com.zallador.caf.shared.task.operations;

import org.w3c.dom.Element;

public interface IDOMOperationTargetInfo {

    public Element getTargetElement();
    
    public void setTargetElement(Element target);
}
