/*
 * Checks MetaHelper against a fresh, empty MetaContainer in each test. It covers marshalling to
 * single-line XML and reading it back under the schema, looking up elements by exact name or by
 * type ignoring case, and parameters found by name ignoring case through typed setters and
 * getters. It also covers commit and rollback of the whole container, where commit(true) must
 * store a copy that later edits cannot reach.
 */
package de.daltato.di.bwinf.core.metamodel.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.daltato.di.bwinf.core.metamodel.MetaContainer;
import de.daltato.di.bwinf.core.metamodel.MetaContainer.MetaElement;

import org.junit.jupiter.api.Test;

class MetaHelperTest {

    /**
     * Set in a field initialiser, so under JUnit's default of one instance per test method each
     * test starts with its own empty container.
     */
    private final MetaHelper helper = new MetaHelper(new MetaContainer());

    @Test
    void xmlRoundTripAndSchemaCheck() throws Exception {
        MetaElement ball = helper.addElement("Ball#1", "Ball");
        helper.setParamValueAsInt(ball, "yKoordinate", 7);
        helper.addElement("nachOben");
        String xml = helper.marshal();
        // The XML has no line breaks, so one message can be sent as one line.
        assertFalse(xml.contains("\n"));

        MetaHelper gelesen = new MetaHelper(new MetaContainer());
        gelesen.unmarshal(xml);
        MetaElement kopie = gelesen.getElementByName("Ball#1");
        assertEquals("Ball", kopie.getType());
        assertEquals(7, gelesen.getParamValueAsInt(kopie, "yKoordinate"));
        // nachOben was added without a type, so it reads back with the default.
        assertEquals("untyped", gelesen.getElementByName("nachOben").getType());

        // Both inputs must throw: the first lacks the required name, and the second is not XML at
        // all.
        assertThrows(Exception.class, () -> gelesen.unmarshal("<MetaContainer><MetaElement/></MetaContainer>"));
        assertThrows(Exception.class, () -> gelesen.unmarshal("kein xml"));
    }

    @Test
    void elementsByNameAndType() {
        MetaElement ball = helper.addElement("Ball#1", "Ball");
        MetaElement you = helper.addElement("you");
        assertSame(ball, helper.getElementByName("Ball#1"));
        // Names are matched exactly, so a different case gives null. Types are matched ignoring
        // case, including the default untyped.
        assertNull(helper.getElementByName("ball#1"));
        assertEquals(1, helper.getElementsByType("bALL").size());
        assertSame(you, helper.getElementsByType("Untyped").get(0));
        helper.clear();
        assertNull(helper.getElementByName("you"));
    }

    @Test
    void parameters() {
        MetaElement e = helper.addElement("Schlaeger#1", "Schlaeger");
        helper.setParamValueAsInt(e, "yKoordinate", 3);
        // The same name in another case overwrites the value and keeps the first spelling, leaving
        // one parameter yKoordinate with value 4.
        helper.setParamValueAsInt(e, "YKOORDINATE", 4);
        assertEquals(1, e.getMetaParameter().size());
        assertEquals("yKoordinate", e.getMetaParameter().get(0).getName());
        assertEquals(4, helper.getParamValueAsInt(e, "ykoordinate"));

        // After addParam with an existing name, the value read is still 4, the one from the
        // earlier entry.
        helper.addParam(e, "yKoordinate", "9");
        assertEquals("4", helper.getParamValueAsString(e, "yKoordinate"));

        helper.setParamValueAsFloat(e, "tempo", 1.5f);
        assertEquals(1.5f, helper.getParamValueAsFloat(e, "tempo"));
        helper.setParamValueAsBool(e, "left", true);
        assertEquals(true, helper.getParamValueAsBool(e, "LEFT"));

        // A missing parameter reads as the empty string. The int getter then fails to parse it
        // with NumberFormatException, and the bool getter gives false.
        assertEquals("", helper.getParamValueAsString(e, "fehlt"));
        assertThrows(NumberFormatException.class, () -> helper.getParamValueAsInt(e, "fehlt"));
        assertFalse(helper.getParamValueAsBool(e, "fehlt"));
    }

    @Test
    void commitAndRollback() {
        MetaElement e = helper.addElement("Ball#1", "Ball");
        helper.setParamValueAsInt(e, "yKoordinate", 1);
        helper.commit(true);
        helper.setParamValueAsInt(e, "yKoordinate", 2);
        helper.addElement("Ball#2", "Ball");
        // The rollback drops Ball#2 and the change to 2, leaving one element with yKoordinate 1.
        helper.commit(false);

        assertEquals(1, helper.getContainer().getMetaElement().size());
        MetaElement wieder = helper.getElementByName("Ball#1");
        assertEquals(1, helper.getParamValueAsInt(wieder, "yKoordinate"));
        // the snapshot is a deep copy: a change after the rollback does not reach it
        helper.setParamValueAsInt(wieder, "yKoordinate", 5);
        // Rolling back again turns the 5 back into 1.
        helper.commit(false);
        assertEquals(1, helper.getParamValueAsInt(helper.getElementByName("Ball#1"), "yKoordinate"));
    }

}
