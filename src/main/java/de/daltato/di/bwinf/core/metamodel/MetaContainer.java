/*
 * Declares the object tree that JAXB reads and writes for the metamodel XML. Field access means
 * the annotated private fields, not the accessors, set the element and attribute names. The nested
 * classes are static, so JAXB can create them without an enclosing instance.
 */
package de.daltato.di.bwinf.core.metamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of the schema in MetaHelper: the root MetaContainer holds any number of
 * MetaElement, and each of those any number of MetaParameter. The list getters return the live
 * list, made on first use.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "MetaContainer")
public class MetaContainer {

    /**
     * Stays null until it is first read, and JAXB sets it directly through the field when
     * unmarshalling.
     */
    @XmlElement(name = "MetaElement")
    private List<MetaElement> metaElement;

    public List<MetaElement> getMetaElement() {
        if (metaElement == null) {
            // Creating the list here lets callers add elements through the getter, so a fresh
            // container needs no setter.
            metaElement = new ArrayList<MetaElement>();
        }
        return metaElement;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MetaElement {

        @XmlElement(name = "MetaParameter")
        private List<MetaParameter> metaParameter;
        /**
         * The schema requires this attribute, and MetaHelperTest expects unmarshalling an unnamed
         * MetaElement to throw.
         */
        @XmlAttribute(name = "name", required = true)
        private String name;
        /**
         * Optional and null when the attribute is absent.
         */
        @XmlAttribute(name = "type")
        private String type;

        public List<MetaParameter> getMetaParameter() {
            if (metaParameter == null) {
                metaParameter = new ArrayList<MetaParameter>();
            }
            return metaParameter;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gives the schema's default "untyped" when no type is set.
         */
        public String getType() {
            // Only the read is defaulted: the field stays null, so a missing type is not added to
            // the XML when marshalling.
            if (type == null) {
                return "untyped";
            }
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        public static class MetaParameter {

            /**
             * The schema requires both attributes, so a parameter is always a name with a string
             * value, and MetaHelper's typed getters and setters work on top of that string.
             */
            @XmlAttribute(name = "name", required = true)
            private String name;
            @XmlAttribute(name = "value", required = true)
            private String value;

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

        }

    }

}
