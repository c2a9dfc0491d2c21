/*
 * Keeps a MetaContainer of named, typed elements that carry string name/value parameters, and
 * converts it to and from XML with JAXB, validating against the inline schema. Typed getters and
 * setters parse or format parameter values as strings and match parameter names without regard to
 * case. A separate deep-copied snapshot lets commit either accept the current changes or roll back
 * to the last snapshot. unmarshal replaces the container object as a whole, while the add, set and
 * clear methods change it in place.
 */
package de.daltato.di.bwinf.core.metamodel.helper;

import de.daltato.di.bwinf.core.metamodel.MetaContainer;
import de.daltato.di.bwinf.core.metamodel.MetaContainer.MetaElement;
import de.daltato.di.bwinf.core.metamodel.MetaContainer.MetaElement.MetaParameter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

public class MetaHelper {

    /**
     * Allows one MetaContainer root with any number of MetaElement children. Each child needs a
     * name, has a type that defaults to "untyped", and holds any number of MetaParameter entries
     * with a required name and value.
     */
    private final String metamodel = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n" +
            "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "\n" +
            "    <xs:element name=\"MetaContainer\">\n" +
            "      <xs:complexType>\n" +
            "        <xs:sequence>\n" +
            "          \n" +
            "          <xs:element name=\"MetaElement\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n" +
            "            <xs:complexType>\n" +
            "              <xs:sequence>\n" +
            "\n" +
            "                <xs:element name=\"MetaParameter\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n" +
            "                  <xs:complexType>\n" +
            "                    <xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>\n" +
            "                    <xs:attribute name=\"value\" type=\"xs:string\" use=\"required\"/>\n" +
            "                  </xs:complexType>\n" +
            "                </xs:element>\n" +
            "              \n" +
            "              </xs:sequence>\n" +
            "              <xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>\n" +
            "              <xs:attribute name=\"type\" type=\"xs:string\" default=\"untyped\"/>\n" +
            "              <xs:attribute name=\"desc\" type=\"xs:string\" default=\"\"/>\n" +
            "            </xs:complexType>\n" +
            "          </xs:element>\n" +
            "        \n" +
            "        </xs:sequence>\n" +
            "      </xs:complexType>\n" +
            "    </xs:element>\n" +
            "\n" +
            "</xs:schema> ";
    private Schema schema;
    private MetaContainer container;
    private MetaContainer copyContainer;

    /**
     * Takes the first snapshot at once, so that a later commit(false) has something to restore.
     */
    public MetaHelper(MetaContainer container) {
        this.container = container;
        commit(true);
        try {
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(
                    new StringReader(metamodel)));
        } catch (Exception e) {
        }

    }

    /**
     * Builds new element and parameter objects, so later edits to the live container do not reach
     * the copy.
     */
    public final MetaContainer copy() {
        MetaContainer copy = new MetaContainer();
        for (MetaElement srcE : container.getMetaElement()) {
            MetaElement e = new MetaElement();
            e.setName(srcE.getName());
            e.setType(srcE.getType());
            for (MetaParameter srcP : srcE.getMetaParameter()) {
                MetaParameter p = new MetaParameter();
                p.setName(srcP.getName());
                p.setValue(srcP.getValue());
                e.getMetaParameter().add(p);
            }
            copy.getMetaElement().add(e);
        }
        return copy;
    }

    /**
     * Example: commit(true), add a Ball, then commit(false) leaves no Ball. Callers still holding
     * the old container reference keep the discarded one.
     */
    public final void commit(boolean apply) {
        if (!apply) {
            container = copyContainer;
        }
        copyContainer = copy();
    }

    /**
     * The snapshot is not updated here, so a following commit(false) returns to the state before
     * this call.
     */
    public void unmarshal(String xml) throws Exception {
        JAXBContext jc = JAXBContext.newInstance(MetaContainer.class);
        Unmarshaller um = jc.createUnmarshaller();
        um.setSchema(schema);
        // no DTDs or external entities in the incoming state
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        container = (MetaContainer) um.unmarshal(xif.createXMLStreamReader(new StringReader(xml)));
    }

    public String marshal() throws Exception {
        JAXBContext jc = JAXBContext.newInstance(MetaContainer.class);
        Marshaller m = jc.createMarshaller();
        m.setSchema(schema);
        m.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
        // Unformatted output adds no indentation line breaks, so Zug.schreiben prints the move as
        // a single line.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
        StringWriter writer = new StringWriter();
        m.marshal(getContainer(), writer);
        return writer.toString();
    }
    

    public MetaElement addElement(String name) {
        MetaElement e = new MetaElement();
        e.setName(name);
        getContainer().getMetaElement().add(e);
        return e;
    }

    public MetaElement addElement(String name, String type) {
        MetaElement e = new MetaElement();
        e.setName(name);
        e.setType(type);
        getContainer().getMetaElement().add(e);
        return e;
    }

    /**
     * Uses an exact, case-sensitive match and returns the first hit, or null when nothing matches.
     */
    public MetaElement getElementByName(String name) {
        for (MetaElement e : getContainer().getMetaElement()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }
    
    /**
     * Ignores case, unlike getElementByName. Returns a new list in container order on each call.
     */
    public List<MetaElement> getElementsByType(String type) {
        List<MetaElement> elems = new LinkedList<MetaElement>();
        for (MetaElement e : container.getMetaElement()) {
            if (e.getType().equalsIgnoreCase(type)) {
                elems.add(e);
            }
        }
        return elems;
    }

    public void clear() {
        container.getMetaElement().clear();
    }

    /**
     * A missing parameter yields "" rather than null.
     */
    public String getParamValueAsString(MetaElement e, String name) {
        for (MetaParameter param : e.getMetaParameter()) {
            if (param.getName().toLowerCase().equals(name.toLowerCase())) {
                return param.getValue();
            }
        }
        return "";
    }

    /**
     * An empty value makes Integer.parseInt throw NumberFormatException. Float parsing fails the
     * same way, and the boolean getter returns false.
     */
    public int getParamValueAsInt(MetaElement e, String name) {
        return Integer.parseInt(getParamValueAsString(e, name));
    }

    public float getParamValueAsFloat(MetaElement e, String name) {
        return Float.parseFloat(getParamValueAsString(e, name));
    }

    public boolean getParamValueAsBool(MetaElement e, String name) {
        return Boolean.parseBoolean(getParamValueAsString(e, name));
    }

    /**
     * Updates the first name match and keeps its stored spelling. For example, setting
     * "xKoordinate" on an existing "XKoordinate" keeps "XKoordinate". A parameter is appended only
     * when nothing matches.
     */
    public void setParamValueAsString(MetaElement e, String name, String value) {
        boolean found = false;
        for (MetaParameter param : e.getMetaParameter()) {
            if (param.getName().equalsIgnoreCase(name)) {
                param.setValue(value);
                found = true;
                break;
            }
        }
        if (!found) {
            addParam(e, name, value);
        }
    }

    /**
     * Appends without checking existing names, so direct calls can create duplicates that the
     * getters never reach past the first.
     */
    public void addParam(MetaElement e, String name, String value) {
        MetaParameter param = new MetaParameter();
        param.setName(name);
        param.setValue(value);
        e.getMetaParameter().add(param);
    }
    
    public void setParamValueAsInt(MetaElement e, String name, int value) {
        setParamValueAsString(e, name, String.valueOf(value));
    }

    public void setParamValueAsFloat(MetaElement e, String name, float value) {
        setParamValueAsString(e, name, String.valueOf(value));
    }

    public void setParamValueAsBool(MetaElement e, String name, boolean value) {
        setParamValueAsString(e, name, String.valueOf(value));
    }

    public MetaContainer getContainer() {
        return container;
    }
    
}
