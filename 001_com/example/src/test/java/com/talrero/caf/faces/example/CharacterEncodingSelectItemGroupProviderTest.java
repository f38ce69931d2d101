/*
 * Loads the encodings page without signing in and checks the options its select list offers.
 */
package com.talrero.caf.faces.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CharacterEncodingSelectItemGroupProviderTest {
    @Test
    void theEncodingsUnderTheEncodingsFolderAreOfferedInLabelOrder() throws Exception {
        String page = Host.get(Host.browser(), "/encodings.xhtml");

        // Each match runs from the value to the label, so order follows labels alphabetically.
        assertEquals(List.of("Shift_JIS\">Japanese (Shift_JIS)", "UTF-8\">Unicode (UTF-8)",
                "ISO-8859-1\">Western European (ISO-8859-1)"), Host.findAll(page, "<option value=\"([^<]*)</option>"));
    }
}
