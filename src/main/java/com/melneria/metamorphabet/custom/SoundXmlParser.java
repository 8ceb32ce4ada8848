/*
 * Parses a sound-set XML resource by running a SoundParseHandler over it, passing both flags to
 * the handler and returning the hash of SoundSets it collected.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.SoundEngine.SoundSet;
import com.melneria.metamorphabet.xml.SoundParseHandler;

public class SoundXmlParser {

	public SoundXmlParser() {}

	public static TypedHash<SoundSet> parseXmlIntoSets(XmlPointer soundSetsXml, boolean includeDisabledGroups, boolean applyVolumeMod) {
		SoundParseHandler parser = new SoundParseHandler(includeDisabledGroups, applyVolumeMod);
		XmlParserUtil.parseResource(soundSetsXml.getResourceId(), parser);
		return parser.soundSetHash;
	}


}
