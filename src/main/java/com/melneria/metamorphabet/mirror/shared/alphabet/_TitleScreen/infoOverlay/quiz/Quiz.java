/*
 * Builds a shape-picking quiz. One QuizShape is placed at each position of the Info_quizLayout
 * object set, and its type is drawn at random with no repeats. Three distinct target names are
 * drawn from a six-name pool that leaves out icosahedron and torus. Callers read the targets
 * through getQuizItems, call step each frame, scale the shapes in with setFadeIn, switch touch on
 * or off with setTouchActive, and check the picks with enoughChosen and isCorrect. Palette colours
 * are read once and passed to each shape before it builds its geometry.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShape;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeCone;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeCube;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeCylinder;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeHemisphere;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeIcosahedron;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapePyramid;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeSphere;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShapeTorus;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Quiz extends Sprite {

  /**
   * Every shape made by makeItem, in layout order; step, setFadeIn, setTouchActive and both answer
   * checks walk this list.
   */
  private CustomArray<QuizShape> _items;
  /**
   * Three distinct type names the player must find, filled once in initializeQuiz.
   */
  private CustomArray<String> _targetFormNames;

  private static final String CONE = "cone";
  private static final String CUBE = "cube";
  private static final String CYLINDER = "cylinder";
  private static final String SPHERE = "sphere";
  private static final String ICOSAHEDRON = "icosahedron";
  private static final String PYRAMID = "pyramid";
  private static final String TORUS = "torus";
  private static final String HEMISPHERE = "hemisphere";

  /**
   * Both the number of targets drawn and the exact selection count that enoughChosen and isCorrect
   * require.
   */
  private static final int NUM_QUIZ_ITEMS = 3;

  private int _superLightColor, _lightColor, _midColor, _darkColor;
  private int _selectColor;


  public Quiz () {
  }
  /**
   * The class check lets initializeQuiz run only for a plain Quiz, leaving a subclass's
   * constructor to call it, so setup runs once.
   */
  public Quiz (Palette pal) {
    if (getClass() == Quiz.class) {
      initializeQuiz(pal);
    }
  }

  protected void initializeQuiz (Palette pal) {
    super.initializeSprite();

    _superLightColor = pal.getColor("superLight");
    _lightColor = pal.getColor("light");
    _midColor = pal.getColor("mid");
    _darkColor = pal.getColor("dark");
    _selectColor = pal.getColor("select");

    // Colours must be read before makeForms, because makeItem hands them to each shape's
    // initWithColors, which builds its geometry.
    makeForms();

    CustomArray<String> itemTypes = makeRequestedItemTypeArray();
    _targetFormNames = new CustomArray<String>();
    // Each draw removes its name from itemTypes, so the three targets differ; e.g. drawing index 2
    // from the six names takes cylinder and leaves five.
    for (int n = 0; n < NUM_QUIZ_ITEMS; n++) {
      _targetFormNames.push(getRandomItem(itemTypes));
    }
  }

  /**
   * floor(random * length) yields an index from 0 to length-1, and splicing it out of the caller's
   * array makes later calls on that array return other names.
   */
  private String getRandomItem (CustomArray<String> itemTypes) {
    int i = Globals.floor(Math.random() * itemTypes.getLength());
    String itm = itemTypes.get(i);
    itemTypes.splice(i, 1);
    return itm;
  }

  protected void makeForms () {
    ObjPosSet quizLayout = DataManager.getObjPosSet("Info_quizLayout");
    _items = new CustomArray<QuizShape>();
    CustomArray<String> itemTypes = makeItemTypeArray();
    CustomArray<ObjPosData> layoutObjects = quizLayout.getObjects();
    int count = layoutObjects.getLength();
    // Each layout entry consumes one of the eight type names, so no type appears twice among the
    // shapes.
    for (int i = 0; i < count; i++) {
      ObjPosData pos = layoutObjects.get(i);
      int typeIndex = Globals.floor(Math.random() * itemTypes.getLength());
      String type = itemTypes.get(typeIndex);
      itemTypes.splice(typeIndex, 1);
      // The layout width is treated as a diameter, and half of it is the radius given to makeItem.
      makeItem(type, pos.x, pos.y, pos.width / 2.0d);
    }
  }

  private CustomArray<String> makeRequestedItemTypeArray () {
    return new CustomArray<String>(new String[] {CONE, CUBE, CYLINDER, SPHERE, PYRAMID, HEMISPHERE});
  }

  private CustomArray<String> makeItemTypeArray () {
    return new CustomArray<String>(new String[] {CONE, CUBE, CYLINDER, SPHERE, ICOSAHEDRON, PYRAMID, TORUS, HEMISPHERE});
  }

  /**
   * Maps the name to its shape class, colours it, records the name in item.type for isCorrect, and
   * scales it so a 150-unit radius fits the layout radius; e.g. width 150 gives rad 75 and
   * maxScale 0.5.
   */
  private QuizShape makeItem (String type, double tx, double ty, double rad) {
    QuizShape item = null;
    if (Globals.stringsAreEqual(type, CONE)) {
      item = new QuizShapeCone();
    } else if (Globals.stringsAreEqual(type, CUBE)) {
      item = new QuizShapeCube();
    } else if (Globals.stringsAreEqual(type, CYLINDER)) {
      item = new QuizShapeCylinder();
    } else if (Globals.stringsAreEqual(type, SPHERE)) {
      item = new QuizShapeSphere();
    } else if (Globals.stringsAreEqual(type, ICOSAHEDRON)) {
      item = new QuizShapeIcosahedron();
    } else if (Globals.stringsAreEqual(type, PYRAMID)) {
      item = new QuizShapePyramid();
    } else if (Globals.stringsAreEqual(type, TORUS)) {
      item = new QuizShapeTorus();
    } else if (Globals.stringsAreEqual(type, HEMISPHERE)) {
      item = new QuizShapeHemisphere();
    }
    // initWithColors builds the form, so it has to run before the shape is shown or stepped.
    item.initWithColors(_superLightColor, _lightColor, _midColor, _darkColor, _selectColor);
    item.type = type;
    item.setX(tx);
    item.setY(ty);
    item.maxScale = rad / 150.0d;
    double scale = item.maxScale;
    item.setScaleX(scale);
    item.setScaleY(scale);
    this.addChild(item);
    _items.push(item);
    return item;
  }


  public void step () {
    int count = _items.getLength();
    for (int i = 0; i < count; i++) {
      QuizShape item = _items.get(i);
      item.step();
    }
  }



  /**
   * Returns false as soon as a selected shape's type is not a target, and true only with exactly
   * three selections; because shape types never repeat and targets are distinct, that means the
   * selection equals the target set.
   */
  public boolean isCorrect () {
    boolean result = false;
    int chosenCount = 0;
    int count = _items.getLength();
    for (int i = 0; i < count; i++) {
      QuizShape item = _items.get(i);
      if (item.isSelected()) {
        chosenCount++;
        if (_targetFormNames.indexOf(item.type) == Globals.NOT_FOUND) return result;
      }
    }
    if (chosenCount == NUM_QUIZ_ITEMS) {
      result = true;
    }
    return result;
  }

  public void setTouchActive (boolean active) {
    int count = _items.getLength();
    for (int i = 0; i < count; i++) {
      QuizShape item = _items.get(i);
      item.setTouchActive(active);
    }
  }


  public CustomArray<String> getQuizItems () {
    return _targetFormNames;
  }



  public void setFadeIn (double prog) {
    int count = _items.getLength();
    for (int i = 0; i < count; i++) {
      QuizShape item = _items.get(i);
      // The argument is -1 at prog 0, 0 at prog 0.5 and 1 at prog 1; e.g. prog 0.75 passes 0.5 to
      // zeroToOne before multiplying by maxScale.
      double scale = item.maxScale * Globals.zeroToOne((prog - 0.5d) * 2.0d);
      item.setScaleX(scale);
      item.setScaleY(scale);
    }
  }



  /**
   * Counts selections only and, unlike isCorrect, ignores which types were picked.
   */
  public boolean enoughChosen () {
    int c = 0;
    int count = _items.getLength();
    for (int i = 0; i < count; i++) {
      QuizShape item = _items.get(i);
      if (item.isSelected()) {
        c++;
      }
    }
    return c == NUM_QUIZ_ITEMS;
  }

}
