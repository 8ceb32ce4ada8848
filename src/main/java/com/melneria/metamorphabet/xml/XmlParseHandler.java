/*
 * Base SAX handler that buffers element text and supplies typed readers for attribute values,
 * which subclasses such as the sound parser call from startElement.
 */
package com.melneria.metamorphabet.xml;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParseHandler extends DefaultHandler {
  /**
   * Receives every text chunk SAX delivers, across all elements.
   */
  private final StringBuilder content  = new StringBuilder();

  @Override
  public void characters(char ch[], int start, int length) throws SAXException {
    content.append(ch, start, length);
  }
  @Override
  public void endDocument() throws SAXException {
  }

  protected boolean hasAtt (Attributes atts, String attName) {
    return atts.getValue(attName) != null;
  }

  /**
   * A missing attribute gives false, and only the exact lowercase "true" gives true, so "TRUE" or
   * "1" read as false.
   */
  protected boolean getBool (Attributes atts, String attName) {
    String val = atts.getValue(attName);
    return val == null ? false : atts.getValue(attName).equals("true");
  }
  /**
   * No default is applied: a missing attribute makes parseDouble throw, so callers test hasAtt or
   * read only attributes that are present.
   */
  protected double getFloat (Attributes atts, String attName) {
    return Double.parseDouble(atts.getValue(attName));
  }
  /**
   * Integer.decode accepts 0x or # for hex and a leading 0 for octal, so "0x1F" gives 31 and "017"
   * gives 15.
   */
  protected int getHex (Attributes atts, String attName) {
    return Integer.decode(atts.getValue(attName));
  } //getHex
  protected int getInt (Attributes atts, String attName) {
    return Integer.parseInt(atts.getValue(attName));
  }

  /**
   * Splits on commas and parses each piece in order; any piece that is not a number throws
   * NumberFormatException.
   */
  protected FloatArray getFloatArray (Attributes atts, String attName) {
    ArrayList<String> rawParts = Globals.splitString(atts.getValue(attName), ",");
    FloatArray rtnArr = new FloatArray();
    int count = rawParts.size();
    for (int i = 0; i < count; i++) {
      String part = rawParts.get(i);
      rtnArr.push(Double.parseDouble(part));
    }
    return rtnArr;
  }

  /**
   * Same as getFloatArray but with Integer.parseInt, so each piece must be a plain decimal
   * integer.
   */
  protected IntArray getIntArray (Attributes atts, String attName) {
    ArrayList<String> rawParts = Globals.splitString(atts.getValue(attName), ",");
    IntArray rtnArr = new IntArray();
    int count = rawParts.size();
    for (int i = 0; i < count; i++) {
      String part = rawParts.get(i);
      rtnArr.push(Integer.parseInt(part));
    }
    return rtnArr;
  }



} //XmlParseHandler
