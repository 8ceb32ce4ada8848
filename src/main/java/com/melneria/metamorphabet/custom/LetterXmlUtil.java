/*
 * Parses a letter XML resource with a device-specific LetterParseHandler and returns the bundles
 * it collected, held in a TypedHash.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.xml.LetterParseHandler;

public class LetterXmlUtil {
    public static TypedHash<LetterDataBundle> parseAllLetterXmlIntoDataBundles(XmlPointer xmlRef, int deviceIndex) {
        LetterParseHandler parser = new LetterParseHandler(deviceIndex);
        XmlParserUtil.parseResource(xmlRef.getResourceId(), parser);

        return parser.dataBundles;

    }
}
