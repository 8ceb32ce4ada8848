/*
 * Holds one shared static XmlPointer for each raw XML resource: palettes, letters, menu letters,
 * object positions, beziers, sounds and events. They are created when the class is first loaded.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.R;

public class DataHub {
	public static XmlPointer paletteXml = new XmlPointer(R.raw.palettes);
	public static XmlPointer letterXml = new XmlPointer(R.raw.letters);
	public static XmlPointer menuLetterXml = new XmlPointer(R.raw.menuletters);
	public static XmlPointer objPosXml = new XmlPointer(R.raw.objectpositions);
	public static XmlPointer bezierXml = new XmlPointer(R.raw.beziers);
	public static XmlPointer soundXml = new XmlPointer(R.raw.sounds);
	public static XmlPointer eventsXml = new XmlPointer(R.raw.events);
	public DataHub() {
		// The initialization hook runs here only when the object is exactly a DataHub, not a
		// subclass.
		if (getClass() == DataHub.class) {
			initializeDataHub();
		}
	}
	protected void initializeDataHub() {	}
}
