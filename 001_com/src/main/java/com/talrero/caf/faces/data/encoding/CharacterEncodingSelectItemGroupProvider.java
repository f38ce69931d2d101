package com.talrero.caf.faces.data.encoding;

import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;

/**
 * The portal's character encodings as select items, in label order (see {@link PortalCharacterEncodingsLoader}).
 */
public class CharacterEncodingSelectItemGroupProvider extends DefaultSelectItemGroupProvider {
    private static final long serialVersionUID = 1L;

    public CharacterEncodingSelectItemGroupProvider() {
        // The encodings are loaded anew for each instance.
        initialize(PortalCharacterEncodingsLoader.loadPortalCharacterEncodings());
    }
}
