package com.melneria.metamorphabet.custom;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a raw XML resource synchronously into the given handler. The parser is namespace-aware,
 * so localName is filled, and delivers interned names, because handlers compare them with ==.
 */
public class XmlParserUtil {

	public static void parseResource(int resId, DefaultHandler handler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/string-interning", true);
			SAXParser parser = factory.newSAXParser();
			InputStream in = SystemConfig.context.getResources().openRawResource(resId);
			try {
				parser.parse(in, handler);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not parse XML resource " + resId, e);
		}
	}

}
