/*
 * Parses a Bezier XML resource through BezierParseHandler into fresh static tables of groups and
 * registration point sets, replacing the previous call's results.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.xml.BezierParseHandler;

public class BezierXmlUtil {
	
	public static TypedHash<BezierGroup> lastParsedGroups;
	public static CloneHash<VectorHash> lastParsedRegPointSets;
	
	public static void parseXml(XmlPointer xml) {
		lastParsedGroups = new TypedHash<BezierGroup>();
		lastParsedRegPointSets = new CloneHash<VectorHash>();
		XmlParserUtil.parseResource(xml.getResourceId(), new BezierParseHandler(lastParsedGroups, lastParsedRegPointSets));
	}
	
}
