package com.zallador.caf.controls.mwsx;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.panel.ModalDialogRenderer;

/**
 * Renders the people picker as a modal dialog, adding only client-side metadata: the dialog and
 * people-dialog scripts to load, and the client model function built from them.
 */
@ClientSideModel(scripts = { @ClientSideScript(resource = "/dyn/controls/dialog.js", library = "controls/dialog"),
                             @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/people-dialog.js", library = "controls/standard/people-dialog"), },
	function = "CAF.PeopleDialog.Model", 
	base = "wm_cafshared")
public class PeoplePickerDialogRenderer extends ModalDialogRenderer {



}
