/*
 * Parses the XML resource behind an XmlPointer with an EventParseHandler and returns the event
 * sets the handler collected.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.xml.EventParseHandler;

public class EventXmlParser {
    public static TypedHash getEventSets(XmlPointer eventXml) {
        EventParseHandler parser = new EventParseHandler();
        XmlParserUtil.parseResource(eventXml.getResourceId(), parser);
        return parser.eventHash;
    }
}
