package com.talrero.caf.faces.render.html.output;

import javax.faces.render.Renderer;

/**
 * Base of the renderers of HTML output components.
 */
public class BaseHtmlOutputRenderer extends Renderer {
}
