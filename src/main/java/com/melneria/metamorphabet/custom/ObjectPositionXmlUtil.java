/*
 * Parses the XML resource the pointer names with an ObjPosParseHandler and returns the group hash
 * the handler filled.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.xml.ObjPosParseHandler;

@SuppressWarnings("unused")
public class ObjectPositionXmlUtil {
    public static TypedHash getHashOfAllGroups(XmlPointer objPosXml){
        ObjPosParseHandler parser = new ObjPosParseHandler();
        XmlParserUtil.parseResource(objPosXml.getResourceId(), parser);
        return parser.objPosHash;
    }
}
