/*
 * Parses letter data into LetterDataBundle objects, one per set element, stored in dataBundles by
 * bundle key. Flags record whether parsing is inside poses, labels or items. Each child element of
 * poses builds a LetterPose, and each child of labels builds a LetterLabelData. Elements inside
 * items go to an inner BezierParseHandler that writes into the bundle's formHash. Device-dependent
 * attributes hold colon-separated values, one of which is chosen by deviceIndex.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.LetterDataBundle;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LetterLabelData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LetterParseHandler extends XmlParseHandler {

	private LetterDataBundle _currBundle;
	private BezierParseHandler bezierGroupParser;
	private LetterPose _currPose;
	private LetterLabelData _currLabel;

	public final TypedHash<LetterDataBundle> dataBundles = new TypedHash<LetterDataBundle>();

	private final int _deviceIndex;

	private boolean _inPoses, _inLabels, _inItems;

	public LetterParseHandler(int deviceIndex) {
		_deviceIndex = deviceIndex;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName == "set") {
			_currBundle = new LetterDataBundle(atts.getValue("label"));
		} else if (_inPoses) {
			_currPose = new LetterPose();
			_currPose.label = atts.getValue("label");
			_currPose.zoom = getSplitFloat(atts, "zoom", _deviceIndex);
			_currPose.offX = getSplitFloat(atts, "offX", _deviceIndex);
			_currPose.offY = getSplitFloat(atts, "offY", _deviceIndex);
			_currPose.xShift = getFloat(atts, "xShift");
			_currPose.yShift = getFloat(atts, "yShift");
			_currPose.zShift = getFloat(atts, "zShift");
			_currPose.xRote = getFloat(atts, "xRote");
			_currPose.zRote = getFloat(atts, "zRote");
			_currPose.thickness = getFloat(atts, "thickness");
		} else if (_inLabels) {
			// A size of 0, or one below 1 once truncated by the cast, falls back to
			// LABEL_POINT_SIZE.
			int szVal = (int) getSplitFloat(atts, "size", _deviceIndex);
			ArrayList<String> spacingArr = Globals.splitString(atts.getValue("spacing"), ",");
			FloatArray spacingFloatArr = new FloatArray();
			for (String spacingVal : spacingArr) {
				// Spacing values pass through stringToInt, so whole numbers are what the float
				// array holds.
				spacingFloatArr.push(Globals.stringToInt(spacingVal));
			}
			_currLabel = new LetterLabelData(atts.getValue("text"), getSplitFloat(atts, "x", _deviceIndex), getSplitFloat(atts, "y", _deviceIndex), (szVal == 0 ? AlphabetSettings.LABEL_POINT_SIZE : szVal), spacingFloatArr);
		} else if (_inItems) {
			bezierGroupParser.startElement(uri, localName, qName, atts);
		} else if (localName == "poses") {
			_inPoses = true;
		} else if (localName == "labels") {
			_inLabels = true;
		} else if (localName == "items") {
			_inItems = true;
			// A new inner parser is made for each items block, with a fresh registration-point
			// hash to which nothing else here holds a reference.
			bezierGroupParser = new BezierParseHandler(_currBundle.formHash, new TypedHash<>());
		} else if (localName == "rootPoint") {
			_currBundle.rootPoint.x = getFloat(atts, "x");
			_currBundle.rootPoint.y = getFloat(atts, "y");
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (_inItems) {
			// Closing items turns on weighting for every group in formHash, including groups from
			// earlier items blocks in the same bundle.
			if (localName == "items") {
				_inItems = false;
				int n, ll;
				ll = _currBundle.formHash.size();
				for (n = 0; n < ll; n++) {
					_currBundle.formHash.get(n).setDoWeighting(true);
				}
			} else {
				bezierGroupParser.endElement(uri, localName, qName);
			}
		}
		// This is a separate if rather than an else, so closing tags met inside items are also
		// checked here.
		if (localName == "set") {
			dataBundles.addObject(_currBundle.key, _currBundle);
		} else if (localName == "pose") {
			_currBundle.poseHash.addObject(_currPose.label, _currPose);
		} else if (localName == "label") {
			// Labels are keyed by their lowercased text.
			_currBundle.labelHash.addObject(_currLabel.text.toLowerCase(), _currLabel);
		} else if (localName == "poses") {
			_inPoses = false;
		} else if (localName == "labels") {
			_inLabels = false;
		}
	}
	/**
	 * "1.2:1.5" gives 1.5 for deviceIndex 1, and also 1.5 for deviceIndex 3 because it falls back
	 * to the last value; a single value serves every device.
	 */
	private double getSplitFloat(Attributes atts, String attName, int deviceIndex) {
		String attVal = atts.getValue(attName);
		ArrayList<String> splitVals = Globals.splitString(attVal, ":");
		return splitVals.size() > deviceIndex ? Double.parseDouble(splitVals.get(deviceIndex)) : Double.parseDouble(splitVals.get(splitVals.size() - 1));
	}

}
