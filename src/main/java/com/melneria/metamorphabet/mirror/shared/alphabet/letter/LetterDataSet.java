/*
 * Builds one LetterData per letter key from letter XML parsed for a device index and keeps them in
 * a hash by key. The bulk methods edit or add a named pose for every letter in the hash, in place.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.LetterDataBundle;
import com.melneria.metamorphabet.custom.LetterXmlUtil;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.XmlPointer;

public class LetterDataSet {
	
	protected TypedHash<LetterData> _letterDataHash;
  
	public LetterDataSet () {}
  public LetterDataSet (XmlPointer letterXml, int deviceIndex) { if (getClass() == LetterDataSet.class) { initializeLetterDataSet(letterXml, deviceIndex); } }    protected void initializeLetterDataSet(XmlPointer letterXml, int deviceIndex) {
    _letterDataHash = new TypedHash<LetterData>();
		
    // Each bundle's form, pose and label hashes are handed to LetterData as they are.
    TypedHash<LetterDataBundle> dataBundles = LetterXmlUtil.parseAllLetterXmlIntoDataBundles(letterXml, deviceIndex);
    LetterDataBundle bundle;
    CustomArray<String> keys = dataBundles.getAllKeys();
    int keyCount = keys.getLength();
    String key;
    for (int n = 0; n < keyCount; n++) {
      key = keys.get(n);
      bundle = dataBundles.getObject(key);
      
      LetterData letterData = new LetterData(key, bundle.formHash, bundle.poseHash, bundle.labelHash, bundle.rootPoint);
      _letterDataHash.addObject(key, letterData);
    }
	}
	
	public void scaleAllPosesOfType (String poseName, double scl) {
    LetterData letterData;
    for (int n = 0, count = _letterDataHash.getLength(); n < count; n++) {
      letterData = _letterDataHash.get(n);
      // Edits the stored pose itself, since getPose returns it directly: a zoom of 1.2 with scl
      // 0.5 becomes 0.6 for every letter.
      letterData.getPose(poseName).zoom *= scl;
    }
  }
	
	public LetterPose getPose (String key, String poseName) {
		LetterData letterData = _letterDataHash.getObject(key);
		return letterData.getPose(poseName);
	}
	
  public LetterData getLetterData (String key) {
    return _letterDataHash.getObject(key);
  }
  public TypedHash getLetterDataHash () { return _letterDataHash.copy(); }
  public int numLetters () { return _letterDataHash.getLength(); }
  
	public void addFlatPoseFrom (String basePoseName) {  //copy the given pose to create a flat, unrotated display
    LetterData letterData;
    for (int n = 0, count = _letterDataHash.getLength(); n < count; n++) {
      letterData = _letterDataHash.get(n);
      // The base pose is copied first, so it stays unchanged. Offsets and shifts carry over, while
      // a zoom of 1.0 becomes 0.9 in the flat pose.
      LetterPose flatPose = letterData.getPose(basePoseName).copy();
      flatPose.xRote = 0;
      flatPose.zRote = 0;
      flatPose.thickness = 0;
      flatPose.zoom *= 0.9;
      letterData.addPose("flat", flatPose);
    }
  }

  public String getKeyAtIndex (int n) {
    // Builds the full key list on each call.
    return _letterDataHash.getAllKeys().get(n);
  }

}
