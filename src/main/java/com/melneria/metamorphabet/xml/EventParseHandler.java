/*
 * Builds a two-level hash from set and event elements. Each set becomes a TypedHash stored in
 * eventHash by name. Each event becomes a SoundEventData stored by name in the most recently
 * opened set.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundEventData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EventParseHandler extends XmlParseHandler {

	public TypedHash eventHash;	//will be a hash of hashes of eventData objects

	private TypedHash currSet;

	public EventParseHandler() {
		eventHash = new TypedHash();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName == "set") {
			currSet = new TypedHash();
			eventHash.addObject(atts.getValue("name"), currSet);
		} else if (localName == "event") {
			// isRolling is true only when the attribute is exactly "true"; a missing attribute or
			// any other value gives false.
			SoundEventData evt = new SoundEventData(atts.getValue("name"), !(atts.getValue("isRolling") == null || !atts.getValue("isRolling").equals("true")));
			currSet.addObject(atts.getValue("name"), evt);
		}
	}

}
