/*
 * Draws and animates bone versions of the xylophone parts: one vertebra per bar of the shared
 * XModel and two drum sticks from its mallets, all colored with a single bone color.
 * initBonesState places each bone at its model's starting position. On each step, touches on a
 * bone start that model's outro if color change is allowed, then the model advances, and bones
 * whose outro has begun take the bounce-eased progress as their form and a fading tint.
 * allSegsRolledOver reports when every bone's outro has finished, and customRender draws
 * everything under a transform turned a quarter turn about X.
 */
package com.melneria.metamorphabet.mirror.Letters.X;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.bones.XRayBone;
import com.melneria.metamorphabet.mirror.Letters.X.bones.XRayDrumStick;
import com.melneria.metamorphabet.mirror.Letters.X.bones.XRayVertebra;
import com.melneria.metamorphabet.mirror.Letters.X.model.BarModel;
import com.melneria.metamorphabet.mirror.Letters.X.model.MalletModel;
import com.melneria.metamorphabet.mirror.Letters.X.model.PartModel;
import com.melneria.metamorphabet.mirror.Letters.X.model.XModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.BezEase;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class XRayBones extends ThreeDeePart {

    private XModel _model;
    
    /**
     * Equals the number of bars in the model, one vertebra per bar.
     */
    private int _numSpineSegs;
    
    private CustomArray<XRayVertebra>_spineSegs;
    private CustomArray<XRayDrumStick>_drumSticks;
    CustomArray<XRayBone>_allBones;
    
    private TouchHandler _touchHandler;
    
    private boolean _allowColorChange;
    
    private int boneColor;
    
    private BezEase _bounceEase;
    
    
    
    /**
     * Leaves every field unset; only the three-argument path builds the bones.
     */
    public XRayBones () {
    }
    public XRayBones (ThreeDeePoint aPt, XModel xyloBarModel, Palette pal) {
        if (getClass() == XRayBones.class) {
            initializeXRayBones(aPt, xyloBarModel, pal);
        }
    }

    protected void initializeXRayBones (ThreeDeePoint aPt, XModel xyloBarModel, Palette pal) {
        super.initializeThreeDeePart(aPt);

        _model = xyloBarModel;
        
        CustomArray<BarModel> barModels = xyloBarModel.getBars();
        int boneColr = pal.getColor("xray.bone");
        
        _allBones = new CustomArray<XRayBone>();
        _spineSegs = new CustomArray<XRayVertebra>();
        _numSpineSegs = barModels.getLength();
        boneColor = boneColr;
        for (int n = 0; n < _numSpineSegs; n ++) {
            BarModel barModel = barModels.get(n);
            XRayVertebra seg = new XRayVertebra (anchorPoint, barModel);
            addFgClip(seg);
            _spineSegs.push(seg);
            _allBones.push(seg);
            // Form progress is reset to 0 before the first updateFromModel, so each vertebra is
            // built from its starting form.
            barModel.setBoneFormProg(0,0);
            seg.updateFromModel();
            
        }
        _drumSticks = new CustomArray<XRayDrumStick>();
        // Exactly two mallets are read, at indices 0 and 1.
        for (int n = 0; n < 2; n ++) {
            MalletModel model = xyloBarModel.getMallet(n);
            XRayDrumStick drumStick = new XRayDrumStick(anchorPoint, model);
            addFgClip(drumStick);
            _allBones.push(drumStick);
            _drumSticks.push(drumStick);
            drumStick.updateFromModel();
        }

        // Every bone gets the same color, and step uses that color again as the base for its
        // fading tint.
        int boneCount = _allBones.getLength();
        for (int boneIndex = 0; boneIndex < boneCount; boneIndex ++) {
            XRayBone bone = _allBones.get(boneIndex);
            Globals.setObjectColor(bone, boneColr);
        }
        
        //activate mouse
        _touchHandler = new TouchHandler (this, TouchInterface.makeGlobalYes(true));
        _touchHandler.setReserve(false);
        
        _bounceEase = new BezEase (Point2d.getTempPoint(0.35, 1.7), Point2d.getTempPoint(-0.3, 0));
    }
    

    
    
    
    /**
     * Each model's bone state is reset and its position copied into the part's anchor coordinates,
     * so each x-ray phase starts with the bones back in place.
     */
    public void initBonesState () {
        int segCount = _spineSegs.getLength();
        for (int segIndex = 0; segIndex < segCount; segIndex ++) {
            XRayVertebra seg = _spineSegs.get(segIndex); 
            BarModel spineModel = (BarModel)seg.getModel();
            spineModel.initBoneState();
            Point3d pos = spineModel.getState().pos;
            seg.setAX(pos.x);
            seg.setAY(pos.y);
            seg.setAZ(pos.z);
        }
        int stickCount = _drumSticks.getLength();
        for (int stickIndex = 0; stickIndex < stickCount; stickIndex ++) {
            XRayDrumStick drumStick = _drumSticks.get(stickIndex);
            MalletModel malletModel = (MalletModel)drumStick.getModel();
            malletModel.initBoneState();
            Point3d pos = malletModel.getState().pos;
            drumStick.setAX(pos.x);
            drumStick.setAY(pos.y);
            drumStick.setAZ(pos.z);
        }
    }
    

    public void step () {
        
        // Touch hits are checked only while color change is allowed. One touch can start the outro
        // of several overlapping bones in the same step, but a bone whose outro has already begun
        // is skipped.
        if (_allowColorChange) {
            CustomArray<TouchTracker> trackers = _touchHandler.getAllTrackers();
            int trackerCount = trackers.getLength();
            for (int trackerIndex = 0; trackerIndex < trackerCount; trackerIndex ++) {
                TouchTracker touch = trackers.get(trackerIndex);
                CGPoint touchCoords = touch.getGlobalCoords();
                int boneCount = _allBones.getLength();
                for (int boneIndex = 0; boneIndex < boneCount; boneIndex ++) {
                    XRayBone bone = _allBones.get(boneIndex);
                    PartModel model = bone.getModel();
                    if (!model.outroBegun()) {
                        if (bone.hitTestPoint (touchCoords.x, touchCoords.y, false)) {
                            model.beginOutro();
                            
                            // Drum sticks play the large sound. Vertebrae play the small sound
                            // plus an indexed one counted from the end: with 10 segments, segment
                            // 0 plays "xray.bone.small.9" and segment 9 plays "xray.bone.small.0".
                            if (_drumSticks.indexOf(bone) != Globals.NOT_FOUND) {
                                Globals.fireSound("xray.bone.large.touch");
                            } else {
                                Globals.fireSound("xray.bone.small.touch");
                                Globals.fireSound(Globals.joinStrings("xray.bone.small.", Globals.intToString(_spineSegs.getLength() - 1 - _spineSegs.indexOf(bone))));
                            }
                            
                        }
                    }
                }
            }
        }
        // The model is stepped after the touch pass, so an outro begun this step already advances
        // now.
        _model.stepBones();
        int boneCount = _allBones.getLength();
        for (int boneIndex = 0; boneIndex < boneCount; boneIndex ++) {
            XRayBone bone = _allBones.get(boneIndex);
            PartModel model = bone.getModel();
            if (model.outroBegun()) {
                // One eased value sets both the model's form and the bone's outro. The tint weight
                // is 1 minus easeOut(outro), so it is full bone color at 0 and falls as the outro
                // goes on.
                model.setBoneFormProg(bounceProg(model.getOutroProg()), 0);
                bone.setOutroProg(bounceProg(model.getOutroProg()));
                bone.updateFromModel();
                Globals.setObjectTint(bone, boneColor, 1.0 - Curves.easeOut(model.getOutroProg()));
                Point3d pos = model.getState().pos;
                bone.setAX(pos.x);
                bone.setAY(pos.y);
                bone.setAZ(pos.z);
            }
        }
        
    }


    /**
     * Maps linear outro progress through the bounce ease built in the constructor.
     */
    private double bounceProg (double prog) {
        return _bounceEase.getValue(prog);
    }
    
    
    /**
     * Despite the name, this checks every bone, drum sticks included, and returns false at the
     * first unfinished outro.
     */
    public boolean allSegsRolledOver () {
        int boneCount = _allBones.getLength();
        for (int boneIndex = 0; boneIndex < boneCount; boneIndex ++) {
            XRayBone bone = _allBones.get(boneIndex);
            PartModel model = bone.getModel();
            if (!model.outroComplete()) {
                return false;
            }
        }
        return true;
    }
    
    
    
    /**
     * The quarter turn about X goes on a clone, so the caller's transform is left unchanged. Each
     * part is located before it is rendered.
     */
    public void customRender (ThreeDeeTransform trans) {
        ThreeDeeTransform localTrans = trans.cloneThis();
        localTrans.insertRotation(Globals.roteX(Math.PI / 2));

        int segCount = _spineSegs.getLength();
        for (int segIndex = 0; segIndex < segCount; segIndex ++) {
            XRayVertebra seg = _spineSegs.get(segIndex);
            seg.customLocate(localTrans);
            seg.customRender(localTrans);
            
        }
        int stickCount = _drumSticks.getLength();
        for (int stickIndex = 0; stickIndex < stickCount; stickIndex ++) {
            XRayDrumStick drumStick = _drumSticks.get(stickIndex);
            drumStick.customLocate(localTrans);
            drumStick.customRender(localTrans);
        }
        
    }


    
    
    
    public void setTouchActive (boolean boo) {
        _touchHandler.setActive(boo,true);
    }
    public void allowColorChange (boolean boo) {
        _allowColorChange = boo;
    }
    
    
    
    
}
