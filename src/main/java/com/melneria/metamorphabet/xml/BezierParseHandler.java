/*
 * Parses SAX events into BezierGroup objects and registration-point hashes. Points collect in
 * currPoints until the closing path tag turns them into a BezierPath pushed onto the current
 * group's path array. The closing item tag stores the group in the caller's hash under its label.
 * Point elements inside regPoints go to the current VectorHash instead, which is stored under the
 * enclosing group's label. State lives in fields between callbacks, so elements must arrive
 * properly nested.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.VectorHash;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BezierParseHandler extends XmlParseHandler {

	private BezierGroup currGroup;
	private CustomArray<BezierPath> currPaths;

	private CustomArray<BezierPathPoint> currPoints;
	/**
	 * Holds isLoop, distro, density, label and initialVertex at indexes 0 to 4, from the opening
	 * path tag until it closes.
	 */
	private String[] _currPathAtts;

	private final TypedHash<BezierGroup> _bezierHash;

	private VectorHash currRegPointHash;
	private final TypedHash<VectorHash> _regPtHash;
	/**
	 * Set between the opening and closing regPoints tags, so that point elements are sent to the
	 * registration hash.
	 */
	private boolean _inRegPoints;

	public BezierParseHandler(TypedHash<BezierGroup> bezHash, TypedHash<VectorHash> regPtHash) {
		_bezierHash = bezHash;
		_regPtHash = regPtHash;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName == "item") {
			currPaths = new CustomArray<BezierPath>();
			// currPaths is the same array object handed to this group's constructor; endElement
			// pushes finished paths onto it.
			currGroup = new BezierGroup(currPaths);
			currGroup.label = atts.getValue("label");
		} else if (localName == "path") {
			currPoints = new CustomArray<BezierPathPoint>();
			_currPathAtts = new String[]{atts.getValue("isLoop"), atts.getValue("distro"), atts.getValue("density"), atts.getValue("label"), atts.getValue("initialVertex")};
		} else if (localName == "point") {
			if (_inRegPoints) {
				Vector2d regPt = new Vector2d(getFloat(atts, "x"), getFloat(atts, "y"));
				currRegPointHash.addObject(atts.getValue("label"), regPt);
			} else {
				BezierPathPoint currPoint = new BezierPathPoint(Double.parseDouble(atts.getValue("x")), Double.parseDouble(atts.getValue("y")));
				// Path points need an isBez attribute; only "1" sets handles, with handle 0 taken
				// from angA/lengthA and handle 1 from angB/lengthB.
				if (atts.getValue("isBez").equals("1")) {
					currPoint.setHandleAngleAndLengthByIndex(0, getFloat(atts, "angA"), getFloat(atts, "lengthA"));
					currPoint.setHandleAngleAndLengthByIndex(1, getFloat(atts, "angB"), getFloat(atts, "lengthB"));
				}
				currPoint.label = atts.getValue("label");
				currPoints.push(currPoint);
			}
		} else if (localName == "regPoints") {
			currRegPointHash = new VectorHash();
			_inRegPoints = true;
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName == "path") {	//convert distro string
			// A looped path takes one distro value per point, and an open path one per segment,
			// which is points minus one.
			boolean isLoop = _currPathAtts[0].equals("1");
			IntArray convertedArr = new IntArray();
			int numDistroVals;
			if (isLoop) {
				numDistroVals = currPoints.size();
			} else {
				numDistroVals = currPoints.size() - 1;
			}
			CustomArray<String> distroArr = Globals.splitString(_currPathAtts[1], ",");
			int n;
			// Missing distro entries become 0: an open path of 4 points with distro "2,3" gives
			// [2,3,0], which the padding below extends to [2,3,0,1].
			for (n = 0; n < numDistroVals; n++) {
				if (n >= distroArr.size()) {
					convertedArr.push(0);
				} else {
					convertedArr.push(Integer.parseInt(distroArr.get(n)));
				}
			}
			// Pads with 1 until the array is as long as the point count, for both looped and open
			// paths.
			while (convertedArr.length < currPoints.size()) {
				convertedArr.push(1);
			}
			// density and initialVertex default to 0 when absent; isLoop and distro must be
			// present.
			BezierPath currPath = new BezierPath(currPoints, isLoop, convertedArr, (_currPathAtts[2] == null ? 0 : Integer.parseInt(_currPathAtts[2])));
			currPath.label = _currPathAtts[3];
			currPath.initialVertexFrac = _currPathAtts[4] == null ? 0 : Double.parseDouble(_currPathAtts[4]);
			currPaths.push(currPath);
		} else if (localName == "item") {
			_bezierHash.addObject(currGroup.label, currGroup);
		} else if (localName == "regPoints") {
			// Keyed by currGroup.label, so regPoints must appear after its item has opened.
			_regPtHash.addObject(currGroup.label, currRegPointHash);
			_inRegPoints = false;
		}
	}

}
