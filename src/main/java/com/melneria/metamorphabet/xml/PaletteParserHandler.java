/*
 * Builds a tree of Palette objects from nested palette elements. An element with a color attribute
 * is a leaf whose color is added to the palette on top of the stack. An element without one is a
 * new palette, added to its parent and pushed. Closing a non-leaf palette pops it, but the root is
 * never removed, so it stays at index 0 for getRootPalette.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.mirror.util.palette.Palette;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaletteParserHandler extends XmlParseHandler {

	ArrayList<Palette> paletteStack;

	/**
	 * The index of the current palette, which is -1 before the root opens.
	 */
	int currStackDepth;

	/**
	 * Tells the closing tag of a color leaf apart from that of a nested palette, so only the
	 * latter pops.
	 */
	private boolean _justAddedColor;

	public PaletteParserHandler() {
		paletteStack = new ArrayList<Palette>();
		currStackDepth = -1;
	}

	public Palette getRootPalette() {
		return paletteStack.get(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName == "palette") {
			// A color leaf needs an open palette; at depth -1 the lookup would have no entry.
			if (atts.getValue("color") != null) {	//this is a color leaf
				_justAddedColor = true;
				paletteStack.get(currStackDepth).addColor(atts.getValue("name"), getHex(atts, "color"));
			} else {
				_justAddedColor = false;
				Palette newPal = new Palette();
				if (currStackDepth >= 0) {
					paletteStack.get(currStackDepth).addPalette(atts.getValue("name"), newPal);
				}
				paletteStack.add(newPal);
				currStackDepth++;
			}
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName == "palette" && !_justAddedColor) {
			// For root, then child: closing the child removes index 1 and leaves depth 0; closing
			// the root keeps index 0 and sets depth to -1.
			if (currStackDepth > 0) {
				paletteStack.remove(currStackDepth);
			}
			currStackDepth--;
		}
		// The flag is cleared on every closing tag, so it applies only to the element that just
		// ended.
		_justAddedColor = false;
	}


}
