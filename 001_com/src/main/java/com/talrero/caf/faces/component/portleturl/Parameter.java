package com.talrero.caf.faces.component.portleturl;

import javax.faces.component.UIParameter;

/**
 * A portlet property of a portlet URL or an included resource: its name and value.
 */
public class Parameter extends UIParameter {
}
