package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

import java.io.IOException;

import javax.faces.application.Resource;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renders a modal dialog: a box holding the control's view, hidden until the page opens it on the client
 * (<code>CAF.model('clientId').show()</code>, <code>hide()</code>). A hidden field <code>clientId:open</code> tells the
 * server whether the dialog is open, so that it stays so when the page is rendered again. The attribute
 * <code>width</code> is the box's width.
 * <p>
 * The client-side model is the one the renderer's {@link ClientSideModel} names: its scripts (JSF resources, their
 * path under <code>META-INF/resources</code> the script's resource path), and its function, called with the dialog's
 * client id; by default <code>CAF.Dialog.Model</code> of <code>/dyn/controls/dialog.js</code>.
 */
@ClientSideModel(scripts = { @ClientSideScript(resource = "/dyn/controls/dialog.js", library = "controls/dialog") },
        function = "CAF.Dialog.Model", base = "wm_cafshared")
public class ModalDialogRenderer extends Renderer {
    /** suffix of the client id of the hidden field holding whether the dialog is open */
    private static final String OPEN = ":open";

    @Override
    public void encodeBegin(FacesContext ctx, UIComponent c) throws IOException {
        // The same client id names the box and, with ":open" added, the hidden field, for example
        // "form:dlg:open".
        String clientId = c.getClientId(ctx);
        // Only the posted text "true" counts as open. On the first render there is no such
        // parameter, so the dialog starts closed.
        boolean open = "true".equals(ctx.getExternalContext().getRequestParameterMap().get(clientId + OPEN));
        Object width = c.getAttributes().get("width");
        ResponseWriter writer = ctx.getResponseWriter();
        writer.startElement("div", c);
        writer.writeAttribute("id", clientId, "id");
        writer.writeAttribute("class", "caf-modal-dialog", null);
        // A closed box adds display:none. The width goes in as given, so 300px gives
        // "width:300px;".
        writer.writeAttribute("style", (open ? "" : "display:none;") + ((width != null) ? "width:" + width + ";" : ""),
                null);
        writer.startElement("input", null);
        writer.writeAttribute("type", "hidden", null);
        writer.writeAttribute("id", clientId + OPEN, null);
        writer.writeAttribute("name", clientId + OPEN, null);
        // The state is written back into the field, so the next post carries it again. An empty
        // value means closed.
        writer.writeAttribute("value", open ? "true" : "", null);
        writer.endElement("input");
    }

    @Override
    public void encodeEnd(FacesContext ctx, UIComponent c) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        // This closes the div opened in encodeBegin, so the children rendered in between sit
        // inside the box.
        writer.endElement("div");
        ClientSideModel model = getClass().getAnnotation(ClientSideModel.class);
        for (ClientSideScript script : model.scripts()) {
            // The first character is dropped, so "/dyn/controls/dialog.js" becomes the resource
            // name "dyn/controls/dialog.js".
            String name = script.resource().substring(1);
            Resource resource = ctx.getApplication().getResourceHandler().createResource(name);
            writer.startElement("script", null);
            writer.writeAttribute("type", "text/javascript", null);
            writer.writeURIAttribute("src", resource.getRequestPath(), null);
            writer.endElement("script");
        }
        writer.startElement("script", null);
        writer.writeAttribute("type", "text/javascript", null);
        // The scripts are written first so the function exists when this runs, for example new
        // CAF.Dialog.Model('form:dlg');
        writer.writeText("new " + model.function() + "('" + c.getClientId(ctx) + "');", null);
        writer.endElement("script");
    }
}
