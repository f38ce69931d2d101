package com.talrero.caf.faces.component.select.html;

import javax.faces.component.UISelectOne;

/**
 * A choice of one of several items, rendered as a drop-down list (renderer type <code>javax.faces.Menu</code>).
 */
public class HtmlSelectOne extends UISelectOne {
}
