/*
 * Builds named sound sets from a SAX stream of set, group, model and bundle elements. A set
 * element opens a SoundSet, stored in soundSetHash under its name attribute. The group elements
 * that follow gather their attributes into SoundGroupProps, while nested model and bundle elements
 * add to per-group property lists. On the closing group tag these lists become a concrete
 * SoundGroup chosen by the type number; it is added to the current set and then tuned by
 * key-prefix rules that shorten model time ranges and reset fade-outs. Groups must therefore come
 * after a set element, and models and bundles must sit inside a group.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundBundleProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModelProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundSet;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.ClusterGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.CycleGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.RollingCycleGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.RollingPatternGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.RollingSimultaneousGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.SoundBundle;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.SoundGroup;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SoundParseHandler extends XmlParseHandler {
  /**
   * Parsed SoundSet objects keyed by the set's name attribute; each set is stored as soon as its
   * element opens, before any of its groups are read.
   */
  public TypedHash soundSetHash = new TypedHash();

  /**
   * When true, groups whose enabled attribute is false are still built and added to the set.
   */
  private final boolean _includeDisabledGroups;
  /**
   * When false, every model in a group is scaled by 1 instead of the group's volumeMod.
   */
  private final boolean _applyVolumeMod;

  public SoundParseHandler (boolean includeDisabledGroups, boolean applyVolumeMod) {
    _includeDisabledGroups = includeDisabledGroups;
    _applyVolumeMod = applyVolumeMod;
  } //SoundParseHandler


  /**
   * Set when a group element opens and cleared in endElement once the group is added; model and
   * bundle elements are read only while it is true.
   */
  private boolean _inActiveGroup;
  private String _currGroupName;
  private SoundGroupProps _currGroupProps;
  private CustomArray<SoundBundleProps> _currBundleProps;
  /**
   * Model and bundle properties gathered for the open group, handed to createSoundGroupFromProps
   * when it closes.
   */
  private ArrayList<SoundModelProps> _currModelProps;
  private double _groupVolumeMod;
  @Override
  public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
    if ("set".equals(localName)) {
      // Later groups are added to this set until the next set element replaces it.
      currSet = new SoundSet();
      String setName = atts.getValue("name");
      soundSetHash.addObject(setName, currSet);
    } else if ("group".equals(localName)) {
      _inActiveGroup = true;
      _currGroupName = atts.getValue("name");
      _currGroupProps = new SoundGroupProps();
      // Defaults come first so any attribute absent from the element keeps its default value.
      _currGroupProps.setDefaults();
      int count = atts.getLength();
      for (int i = 0; i < count; i++) {
        String attrName = atts.getLocalName(i);
        // Attributes are matched by local name in any order; unrecognised names are ignored.
        if (attrName.equals("eventLink")) {
          _currGroupProps.eventLink = atts.getValue(attrName);
        } else if (attrName.equals("enabled")) {
          _currGroupProps.enabled = getBool(atts, attrName);
        } else if (attrName.equals("type")) {
          _currGroupProps.type = getInt(atts, attrName);
        } else if (attrName.equals("volumeMod")) {
          _currGroupProps.volumeMod = getFloat(atts, attrName);
        } else if (attrName.equals("randomizeSequence")) {
          _currGroupProps.randomizeSequence = getBool(atts, attrName);
        } else if (attrName.equals("avoidRepeat")) {
          _currGroupProps.avoidRepeat = getBool(atts, attrName);
        } else if (attrName.equals("bindToClock")) {
          _currGroupProps.bindToClock = getBool(atts, attrName);
        } else if (attrName.equals("clusterTimes")) {
          _currGroupProps.clusterTimes = getFloatArray(atts, attrName);
        } else if (attrName.equals("clusterRanges")) {
          _currGroupProps.clusterRanges = getFloatArray(atts, attrName);
        } else if (attrName.equals("clusterSequence")) {
          _currGroupProps.clusterSequence = getIntArray(atts, attrName);
        } else if (attrName.equals("patternFrequency")) {
          _currGroupProps.patternFrequency = getFloat(atts, attrName);
        } else if (attrName.equals("patternFreqVariation")) {
          _currGroupProps.patternFreqVariation = getFloat(atts, attrName);
        } else if (attrName.equals("patternGainVariation")) {
          _currGroupProps.patternGainVariation = getFloat(atts, attrName);
        } else if (attrName.equals("patternAttack")) {
          _currGroupProps.patternAttack = getFloat(atts, attrName);
        } else if (attrName.equals("patternDecay")) {
          _currGroupProps.patternDecay = getFloat(atts, attrName);
        }
        // Runs once per attribute, so after the loop _groupVolumeMod holds the final volumeMod (or
        // 1 when the modifier is off) and, for a group with at least one attribute, both lists
        // start empty.
        _groupVolumeMod = _applyVolumeMod ? _currGroupProps.volumeMod : 1;
        _currBundleProps = new CustomArray<>();
        _currModelProps = new ArrayList<>();
      } //props
    } else if (_inActiveGroup) { //model or bundle
      if ("model".equals(localName)) {
        SoundModelProps modelProps = new SoundModelProps();
        modelProps.setDefaultValues();
        int count = atts.getLength();
        for (int i = 0; i < count; i++) {
          String attrName = atts.getLocalName(i);
          if (attrName.equals("path")) {
            modelProps.path = atts.getValue(attrName);
          } else if (attrName.equals("delay")) {
            modelProps.delay = getFloat(atts, attrName);
          } else if (attrName.equals("timeRange")) {
            modelProps.timeRange = getFloatArray(atts, attrName);
          } else if (attrName.equals("baseGain")) {
            modelProps.baseGain = getFloat(atts, attrName);
          } else if (attrName.equals("gainVariation")) {
            modelProps.gainVariation = getFloat(atts, attrName);
          } else if (attrName.equals("ignoreSignal")) {
            modelProps.ignoreSignal = getBool(atts, attrName);
          } else if (attrName.equals("complexGain")) {
            modelProps.complexGain = getBool(atts, attrName);
          } else if (attrName.equals("signalToGainFilter")) {
            modelProps.signalToGainFilter = getFloatArray(atts, attrName);
          } else if (attrName.equals("bundleIndex")) {
            modelProps.bundleIndex = getInt(atts, attrName);
          } else if (attrName.equals("loopWhenContinuous")) {
            modelProps.loopWhenContinuous = getBool(atts, attrName);
          } else if (attrName.equals("killAtZero")) {
            modelProps.killAtZero = getBool(atts, attrName);
          } else if (attrName.equals("attack")) {
            modelProps.attack = getFloat(atts, attrName);
          } else if (attrName.equals("decay")) {
            modelProps.decay = getFloat(atts, attrName);
          } else if (attrName.equals("killWhenComplete")) {
            modelProps.killWhenComplete = getBool(atts, attrName);
          } else if (attrName.equals("fadeIn")) {
            modelProps.fadeIn = getFloat(atts, attrName);
          } else if (attrName.equals("fadeOut")) {
            modelProps.fadeOut = getFloat(atts, attrName);
          } else if (attrName.equals("pitchShift")) {
            modelProps.pitchShift = getFloat(atts, attrName);
          } else if (attrName.equals("pitchVariation")) {
            modelProps.pitchVariation = getFloat(atts, attrName);
          }
        } //model props
        // applyVolumeMod is called on the same object the list already holds, so doing it after
        // add still affects the group built later.
        _currModelProps.add(modelProps);
        modelProps.applyVolumeMod(_groupVolumeMod);
      } else if ("bundle".equals(localName)) {
        SoundBundleProps bundleProps = new SoundBundleProps();
        bundleProps.setDefaults();
        // Bundles read only these two flags; everything else keeps the defaults set above.
        if (hasAtt(atts, "randomizeSequence")) { bundleProps.randomizeSequence = getBool(atts, "randomizeSequence"); }
        if (hasAtt(atts, "avoidRepeat")) { bundleProps.avoidRepeat = getBool(atts, "avoidRepeat"); }
        // Bundle props are pushed in document order as they are read.
        _currBundleProps.push(bundleProps);
      }
    } //test for group
  } //startElement


  private SoundSet currSet;
  private SoundGroup currGroup;
  private SoundBundle currBundle;
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if ("group".equals(localName) && _inActiveGroup ) { //add group only if it is enabled or disabled groups are included
      if (_includeDisabledGroups || _currGroupProps.enabled) {
        currGroup = createSoundGroupFromProps(_currGroupProps, _currBundleProps, _currModelProps);
        currSet.addGroup(_currGroupName, currGroup);
        _inActiveGroup = false;
        // Tuning happens after the group is built and stored in the set, working through each
        // model's getProps rather than the parsed props list.
        modifySoundGroup(_currGroupName, currGroup);
      }
    }
  } //endElement


  /**
   * Prefix test, so any key that starts with match counts; for example "letter.knock2" matches
   * "letter.knock".
   */
  private boolean keyMatches (String key, String match) {
    return key.startsWith(match);
  } //keyMatches
  /**
   * Picks a tuning rule by key prefix: the first 13 or 12 characters are compared with the guitar
   * names, whose lengths equal those counts, and the first matching branch wins; keys matching
   * none are left unchanged.
   */
  private void modifySoundGroup (String key, SoundGroup group) {
    if (Globals.stringsAreEqual(Globals.getSubstr(key, 0, 13), "guitar.string")) {
      CustomArray<SoundModel> arr = group.getModels();
      int count = arr.getLength();
      for (int i = 0; i < count; i++) {
        SoundModel model = arr.get(i);
        double blendProg = 0.25;
        SoundModelProps props = model.getProps();
        // Index 1 of timeRange is replaced by blendFloats of its start and end at 0.25, and
        // fadeOut is copied from fadeIn.
        props.timeRange.set(1, Globals.blendFloats(props.timeRange.get(0), props.timeRange.get(1), blendProg));
        props.fadeOut = props.fadeIn;
      }
    } else if (Globals.stringsAreEqual(Globals.getSubstr(key, 0, 13), "guitar.bounce")) {
      CustomArray<SoundModel> arr = group.getModels();
      int count = arr.getLength();
      for (int i = 0; i < count; i++) {
        SoundModel model = arr.get(i);
        double blendProg = 0.33;
        SoundModelProps props = model.getProps();
        // Same as the string rule but with a blend amount of 0.33.
        props.timeRange.set(1, Globals.blendFloats(props.timeRange.get(0), props.timeRange.get(1), blendProg));
        props.fadeOut = props.fadeIn;
      }
    } else if (Globals.stringsAreEqual(Globals.getSubstr(key, 0, 12), "guitar.strum")) {
      CustomArray<SoundModel> arr = group.getModels();
      int count = arr.getLength();
      for (int i = 0; i < count; i++) {
        SoundModel model = arr.get(i);
        double blendProg = 0.6;
        SoundModelProps props = model.getProps();
        // Strum uses 0.6 both as blend amount and as a fixed fadeOut, unlike the other guitar
        // rules that copy fadeIn.
        props.timeRange.set(1, Globals.blendFloats(props.timeRange.get(0), props.timeRange.get(1), blendProg));
        props.fadeOut = 0.6;
      }
    } else if (keyMatches(key, "letter.knock")) {
      // Gives each model the same treatment as the loops above, with 0.5 as both the blend amount
      // and the fadeOut value.
      truncateGroup(group, 0.5, 0.5);
    }
  } //modifySoundGroup

  /**
   * Shared form of the guitar loops: endProg goes to blendFloats with each model's timeRange start
   * and end, the result becomes the new end, and fadeOut is set directly to fadeOutProg.
   */
  private void truncateGroup (SoundGroup group, double endProg, double fadeOutProg) {
    CustomArray<SoundModel> arr = group.getModels();
    int count = arr.getLength();
    for (int i = 0; i < count; i++) {
      SoundModel model = arr.get(i);
      SoundModelProps props = model.getProps();
      props.timeRange.set(1, Globals.blendFloats(props.timeRange.get(0), props.timeRange.get(1), endProg));
      props.fadeOut = fadeOutProg;
    }
  } //truncateGroup



  /**
   * Maps type 0 to CycleGroup, 1 to ClusterGroup, 2 to RollingCycleGroup, 3 to RollingPatternGroup
   * and 4 to RollingSimultaneousGroup; any other type yields null. Only the chosen branch runs, so
   * getModelsFromProps is called once per group. For null props, Globals.trip is called before the
   * type is read.
   */
  public static SoundGroup createSoundGroupFromProps (SoundGroupProps props, CustomArray<SoundBundleProps> bundlePropArr, ArrayList<SoundModelProps> modelPropArr) {
    if (props == null) { Globals.trip(); }
    return props.type == 0 ? new CycleGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) :
          (props.type == 1 ? new ClusterGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) :
          (props.type == 2 ? new RollingCycleGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) :
          (props.type == 4 ? new RollingSimultaneousGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) :
          (props.type == 3 ? new RollingPatternGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) :
          null))));
  } //createSoundGroupFromProps
  private static CustomArray<SoundModel> getModelsFromProps (ArrayList<SoundModelProps> modelPropArr) {
    CustomArray<SoundModel> rtnArr = new CustomArray();
    int count = modelPropArr.size();
    for (int i = 0; i < count; i++) {
      SoundModelProps props = modelPropArr.get(i);
      // Models with a null or empty path are dropped, so a group can hold fewer models than its
      // model elements.
      if (props.path != null && props.path.length() > 0) { rtnArr.push(new SoundModel(props)); }
    }
    return rtnArr;
  } //getModelsFromProps


} //SoundParseHandler
