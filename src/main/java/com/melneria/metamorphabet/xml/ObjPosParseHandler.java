/*
 * Gathers the object elements under each item into an ObjPosSet. Each object's position, size,
 * scale, rotation, depth, label and type come from its attributes. The set is stored in objPosHash
 * under the item's label when the objects element closes.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObjPosParseHandler extends XmlParseHandler {

	private ObjPosSet currSet;
	private String currSetLabel;

	public TypedHash<ObjPosSet> objPosHash;

	public ObjPosParseHandler() {
		objPosHash = new TypedHash<ObjPosSet>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName == "item") {
			currSetLabel = atts.getValue("label");
			currSet = new ObjPosSet();
		} else if (localName == "object") {
			ObjPosData objPos = new ObjPosData(getFloat(atts, "x"), getFloat(atts, "y"), getFloat(atts, "width"), getFloat(atts, "height"), getFloat(atts, "scaleX"), getFloat(atts, "scaleY"), getFloat(atts, "rote"));
			objPos.depth = getFloat(atts, "depth");
			objPos.label = atts.getValue("label");
			objPos.type = atts.getValue("type");
			currSet.addObject(objPos);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Storing happens at the closing objects tag, not at the closing item tag, so an item with
		// no objects element is never added.
		if (localName == "objects") {
			objPosHash.addObject(currSetLabel, currSet);
		}
	}
}
