/*
 * Parses the XML resource the pointer names with a PaletteParserHandler and returns the root
 * palette that the handler built.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.xml.PaletteParserHandler;

@SuppressWarnings("unused")
public class PaletteXmlUtil {
    public static Palette parsePalettes(XmlPointer xml){
        PaletteParserHandler parser = new PaletteParserHandler();
        XmlParserUtil.parseResource(xml.getResourceId(), parser);
        return parser.getRootPalette();
    }
}
